package com.elmelin.anastasiadate.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Errors of a failed API answer.
 */
// JSON (error body): {"errors": [{"field": "email", "message": "This email is already registered"}, ...]}
public class ErrorList implements Serializable {
    @SerializedName("errors")
    private List<ApiError> _errors;

    public ErrorList(List<ApiError> errors) {
        _errors = errors;
    }

    /**
     * Never null: an answer without the list gives an empty one.
     */
    public List<ApiError> errors() {
        return _errors != null ? _errors : new ArrayList<ApiError>();
    }
}
