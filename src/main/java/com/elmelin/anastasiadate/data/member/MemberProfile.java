package com.elmelin.anastasiadate.data.member;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * A lady's full profile, the answer of /members/girls/{MemberId}/profile.
 */
// JSON: {"id": 2001, "public-id": 2001, "name": "Anna", "enabled": true, "direct-call": false, "cam-share": false, "first-chat-free": true, "age": 28, "birth-date": "1996-05-01",
//        "height": 170, "weight": 55, "eye-color": "Blue", "hair-color": "Blond", "occupation": "...", "education": "...",
//        "marital-status": "Single", "drinking": "No", "smoking": "No", "other-languages": "...", "location": "Kyiv, Ukraine",
//        "english-skills": "Good", "character": "...", "interests": "...", "type-of-man": "...",
//        "children": [{"gender": "Son", "birth-year": 2015}], "interviews": [{"question": "...", "answer": "..."}],
//        "photos": [{"id": "p1", "base-name": "anna1", "url": "...", "type": "public"}]} (with Member's fields)
public class MemberProfile extends Member {
    @SerializedName("enabled")
    private boolean _enabled;
    @SerializedName("direct-call")
    private boolean _availableForDirectCall;
    @SerializedName("cam-share")
    private boolean _availableForCamShare;
    @SerializedName("first-chat-free")
    private boolean _firstChatFree;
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
    @SerializedName("english-skills")
    private String _englishSkills;
    @SerializedName("character")
    private String _character;
    @SerializedName("interests")
    private String _interests;
    @SerializedName("type-of-man")
    private String _typeOfMan;
    @SerializedName("children")
    private List<Child> _children;
    @SerializedName("interviews")
    private List<Interview> _interviews;
    @SerializedName("photos")
    private List<FullPhotoInfo> _photos;

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isAvailableForDirectCall() {
        return _availableForDirectCall;
    }

    public boolean isAvailableForCamShare() {
        return _availableForCamShare;
    }

    /** The client's first chat with her is free (he has not chatted with her yet). */
    public boolean isFirstChatFree() {
        return _firstChatFree;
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

    public List<Child> children() {
        return _children != null ? _children : Collections.<Child>emptyList();
    }

    public List<Interview> interviews() {
        return _interviews != null ? _interviews : Collections.<Interview>emptyList();
    }

    public List<FullPhotoInfo> photos() {
        return _photos != null ? _photos : Collections.<FullPhotoInfo>emptyList();
    }
}
