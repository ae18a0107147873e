package com.elmelin.anastasiadate.data.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Answer of /config/dictionaries/: the value lists of the search criteria, by criterion name.
 */
// JSON: {"revision": 3, "dictionaries": {"eye-color": ["Blue", "Green"], ...}}
public class SearchSettings {
    @SerializedName("revision")
    private long _revision;
    @SerializedName("dictionaries")
    private Map<String, List<String>> _dictionaries;
}
