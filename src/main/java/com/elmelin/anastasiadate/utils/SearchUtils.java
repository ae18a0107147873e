package com.elmelin.anastasiadate.utils;

import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Ready-made search filters.
 */
public class SearchUtils {

    /** The filter of the online ladies list: every lady online now. */
    public static List<SerializablePair<String, String>> onlineLadiesSearchConfiguration() {
        List<SerializablePair<String, String>> configuration = new ArrayList<SerializablePair<String, String>>();
        configuration.add(new SerializablePair<String, String>("online", "true"));
        return configuration;
    }
}
