package com.elmelin.anastasiadate.data.smiley;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of /config/dictionaries/smiles.
 */
// JSON: {"revision": 3, "smiles": [{"code": ":)", "image": "smile.png"}], "extended-smiles": [{"id": "kiss", "code": ":kiss:"}]}
public class SmileyList {
    @SerializedName("revision")
    private long _revision;
    @SerializedName("smiles")
    private List<BasicSmiley> _smileys;
    @SerializedName("extended-smiles")
    private List<ExtendedSmiley> _extendedSmileys;

    public long revision() {
        return _revision;
    }

    /**
     * Never null.
     */
    public List<BasicSmiley> smileys() {
        return _smileys != null ? _smileys : new ArrayList<BasicSmiley>();
    }

    /**
     * Never null.
     */
    public List<ExtendedSmiley> extendedSmileys() {
        return _extendedSmileys != null ? _extendedSmileys : new ArrayList<ExtendedSmiley>();
    }
}
