package com.elmelin.anastasiadate.data.member;

import com.google.gson.annotations.SerializedName;

/**
 * One page of ladies: search results, online ladies or contacts.
 */
// JSON: {"total": 42, "members": [...]} (the member entries are added with the screens that list them)
public class LadyList {
    @SerializedName("total")
    private int _total;
}
