package com.elmelin.anastasiadate.data.member;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One interview question of a lady's profile with her answer.
 */
// JSON: {"question": "What do you like?", "answer": "Travelling"}
public class Interview implements Serializable {
    @SerializedName("question")
    private String _question;
    @SerializedName("answer")
    private String _answer;

    public String question() {
        return _question;
    }

    public String answer() {
        return _answer;
    }
}
