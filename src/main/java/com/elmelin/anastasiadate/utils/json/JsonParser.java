package com.elmelin.anastasiadate.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * The app's one Gson: turns API bodies into data classes and request objects into JSON.
 */
public class JsonParser {
    private static final JsonParser _instance = new JsonParser();

    private final Gson _gson = new GsonBuilder().create();

    public static JsonParser instance() {
        return _instance;
    }

    public String toJson(Object data) {
        return _gson.toJson(data);
    }

    /** An empty body gives null. Malformed JSON throws a JsonParseException. */
    public <T> T fromJson(String json, Type type) {
        return _gson.fromJson(json, type);
    }
}
