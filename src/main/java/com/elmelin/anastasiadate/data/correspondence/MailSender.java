package com.elmelin.anastasiadate.data.correspondence;

import com.elmelin.anastasiadate.data.member.Person;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A side of a letter as the mailbox gives it: the lady's card of the letter, or its sender.
 */
// JSON: {"id": 2001, "name": "Anna", "age": 28, "location": "Kyiv"}
public class MailSender implements Person, Serializable {
    @SerializedName("id")
    private long _id;
    @SerializedName("name")
    private String _name;
    @SerializedName("age")
    private int _age;
    @SerializedName("location")
    private String _location;

    @Override
    public long id() {
        return _id;
    }

    @Override
    public String name() {
        return _name;
    }

    public int age() {
        return _age;
    }

    public String location() {
        return _location;
    }
}
