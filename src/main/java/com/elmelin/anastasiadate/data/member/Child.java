package com.elmelin.anastasiadate.data.member;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A child of a lady, as her profile lists it. Either field may be missing.
 */
// JSON: {"gender": "Son", "birth-year": 2015}
public class Child implements Serializable {
    @SerializedName("gender")
    private String _gender;
    @SerializedName("birth-year")
    private Integer _birthYear;

    public String gender() {
        return _gender;
    }

    public Integer birthYear() {
        return _birthYear;
    }
}
