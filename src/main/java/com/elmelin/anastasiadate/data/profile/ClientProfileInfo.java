package com.elmelin.anastasiadate.data.profile;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /profile/info: the client's own profile.
 */
// JSON: {"first-name": "John", "last-name": "Smith", "birth-date": "1980-01-31", "height": 180, "weight": 80}
public class ClientProfileInfo {
    @SerializedName("first-name")
    private String _firstName;
    @SerializedName("last-name")
    private String _lastName;
    @SerializedName("birth-date")
    private String _birthDate;
    @SerializedName("height")
    private int _height;
    @SerializedName("weight")
    private int _weight;
}
