package com.elmelin.anastasiadate.data.member;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A lady's full profile, the answer of /members/girls/{MemberId}/profile.
 */
// JSON: {"id": 2001, "enabled": true, "direct-call": false, "cam-share": false, "age": 28, "birth-date": "1996-05-01",
//        "height": 170, "weight": 55, "eye-color": "Blue", "hair-color": "Blond", "occupation": "...", "education": "...",
//        "marital-status": "Single", "drinking": "No", "smoking": "No", "other-languages": "...", "location": "Kyiv, Ukraine",
//        "english-skills": "Good", "character": "...", "interests": "...", "type-of-man": "..."}
public class MemberProfile implements Serializable {
    @SerializedName("id")
    private long _id;
    @SerializedName("enabled")
    private boolean _enabled;
    @SerializedName("direct-call")
    private boolean _availableForDirectCall;
    @SerializedName("cam-share")
    private boolean _availableForCamShare;
    @SerializedName("age")
    private int _age;
    @SerializedName("birth-date")
    private String _birthDate;
    @SerializedName("height")
    private int _height;
    @SerializedName("weight")
    private int _weight;
    @SerializedName("eye-color")
    private String _eyeColor;
    @SerializedName("hair-color")
    private String _hairColor;
    @SerializedName("occupation")
    private String _occupation;
    @SerializedName("education")
    private String _education;
    @SerializedName("marital-status")
    private String _maritalStatus;
    @SerializedName("drinking")
    private String _drinking;
    @SerializedName("smoking")
    private String _smoking;
    @SerializedName("other-languages")
    private String _otherLanguages;
    @SerializedName("location")
    private String _location;
    @SerializedName("english-skills")
    private String _englishSkills;
    @SerializedName("character")
    private String _character;
    @SerializedName("interests")
    private String _interests;
    @SerializedName("type-of-man")
    private String _typeOfMan;

    public long id() {
        return _id;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isAvailableForDirectCall() {
        return _availableForDirectCall;
    }

    public boolean isAvailableForCamShare() {
        return _availableForCamShare;
    }

    public int age() {
        return _age;
    }

    public String birthDate() {
        return _birthDate;
    }

    public int height() {
        return _height;
    }

    public int weight() {
        return _weight;
    }

    public String eyeColor() {
        return _eyeColor;
    }

    public String hairColor() {
        return _hairColor;
    }

    public String occupation() {
        return _occupation;
    }

    public String education() {
        return _education;
    }

    public String maritalStatus() {
        return _maritalStatus;
    }

    public String drinking() {
        return _drinking;
    }

    public String smoking() {
        return _smoking;
    }

    public String otherLanguages() {
        return _otherLanguages;
    }

    public String location() {
        return _location;
    }

    public String englishSkills() {
        return _englishSkills;
    }

    public String character() {
        return _character;
    }

    public String interests() {
        return _interests;
    }

    public String typeOfMan() {
        return _typeOfMan;
    }
}
