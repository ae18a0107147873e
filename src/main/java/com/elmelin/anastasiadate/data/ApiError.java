package com.elmelin.anastasiadate.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of an ErrorList: the form field it refers to (null for a general error) and the
 * message to show.
 */
public class ApiError implements Serializable {
    @SerializedName("field")
    private String _field;
    @SerializedName("message")
    private String _message;

    public ApiError(String field, String message) {
        _field = field;
        _message = message;
    }

    public String message() {
        return _message;
    }
}
