package com.elmelin.anastasiadate.data.countries.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of /data/countries.
 */
// JSON: {"countries": [{"id": 46, "name": "United States", "code": "US", "phone-code": "1"}]}
public class CountriesWithCodes {
    @SerializedName("countries")
    private List<Country> _countries;

    static class Country {
        @SerializedName("id")
        private long _id;
        @SerializedName("name")
        private String _name;
        @SerializedName("code")
        private String _code;
        @SerializedName("phone-code")
        private String _phoneCode;
    }
}
