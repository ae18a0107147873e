package com.elmelin.anastasiadate.data.dto;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /reminders/{ClientId}: asks for the email confirmation letter again.
 */
public class ReSendConfirmationRequest {
    @SerializedName("type")
    private final String _type = "email-confirmation";
}
