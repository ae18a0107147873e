package com.elmelin.anastasiadate.data.member;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of ladies: search results, online ladies or contacts.
 */
// JSON: {"total": 42, "members": [{"id": 2001, "name": "Anna", ...}]}
public class LadyList {
    @SerializedName("total")
    private int _total;
    @SerializedName("members")
    private List<Member> _members;

    /** How many ladies match in all pages. */
    public int total() {
        return _total;
    }

    public List<Member> members() {
        return _members == null ? new ArrayList<Member>() : _members;
    }
}
