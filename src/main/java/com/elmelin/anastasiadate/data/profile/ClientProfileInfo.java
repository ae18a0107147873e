/*
 * Gson fills the private fields from the profile info JSON. values() then flattens them into a map
 * keyed by the server's field names, with the nested description under a dotted key. photos()
 * hands over the photo list, and ClientProfileManager.set copies both into its own map and list.
 */
package com.elmelin.anastasiadate.data.profile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answer of /profile/info: the client's own profile.
 */
// JSON: {"first-name": "John", "last-name": "Smith", "birth-date": "1980-01-31", "register-date": "2022-01-31",
//        "height": 180, "weight": 80, "occupation": "...", "interests": "...", "character": "...",
//        "lady-looking-for": {"description": "..."}, "photos": ["a1b2"]}
public class ClientProfileInfo {
    @SerializedName("first-name")
    private String _firstName;
    @SerializedName("last-name")
    private String _lastName;
    @SerializedName("birth-date")
    private String _birthDate;
    @SerializedName("register-date")
    private String _registerDate;
    @SerializedName("height")
    private int _height;
    @SerializedName("weight")
    private int _weight;
    @SerializedName("occupation")
    private String _occupation;
    @SerializedName("interests")
    private String _interests;
    @SerializedName("character")
    private String _character;
    @SerializedName("lady-looking-for")
    private LadyLookingFor _ladyLookingFor;
    @SerializedName("photos")
    private List<String> _photos;

    /**
     * Holds the one nested JSON object, so values() can lift its description out to the flat
     * "lady-looking-for.description" key that ClientProfileManager also uses for saving.
     */
    private static class LadyLookingFor {
        @SerializedName("description")
        private String _description;
    }

    /** The fields by the names the profile info request sends them under; 0 height or weight is unset. */
    Map<String, String> values() {
        Map<String, String> values = new HashMap<String, String>();
        values.put("first-name", _firstName);
        values.put("birth-date", _birthDate);
        values.put("register-date", _registerDate);
        // Gson leaves an absent number at 0, so 0 maps to null rather than "0". For example,
        // height 180 gives "180" and a missing height gives null.
        values.put("height", _height == 0 ? null : String.valueOf(_height));
        values.put("weight", _weight == 0 ? null : String.valueOf(_weight));
        values.put("occupation", _occupation);
        values.put("interests", _interests);
        values.put("character", _character);
        // A missing "lady-looking-for" object gives a null description instead of a
        // NullPointerException.
        values.put("lady-looking-for.description", _ladyLookingFor == null ? null : _ladyLookingFor._description);
        return values;
    }

    List<String> photos() {
        // An absent "photos" array gives a fresh empty list; otherwise the field's own list is
        // returned, not a copy.
        return _photos == null ? new ArrayList<String>() : _photos;
    }
}
