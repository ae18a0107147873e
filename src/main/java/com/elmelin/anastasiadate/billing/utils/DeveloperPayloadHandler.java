package com.elmelin.anastasiadate.billing.utils;

import com.elmelin.anastasiadate.billing.data.DeveloperPayload;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Writes a developer payload as the JSON text a purchase carries, and reads it back.
 */
public final class DeveloperPayloadHandler {
    private static final Gson GSON = new Gson();

    private DeveloperPayloadHandler() {
    }

    public static String stringFromPayload(DeveloperPayload payload) {
        return GSON.toJson(payload);
    }

    /** A missing or unreadable text gives a payload without a user id. */
    public static DeveloperPayload payloadFromString(String text) {
        DeveloperPayload payload = null;
        try {
            payload = text != null ? GSON.fromJson(text, DeveloperPayload.class) : null;
        } catch (JsonParseException e) {
            payload = null;
        }
        return payload != null ? payload : new DeveloperPayload(null);
    }
}
