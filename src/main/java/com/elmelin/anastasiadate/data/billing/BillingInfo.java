/*
 * Holds card data that Gson maps to and from the hyphenated JSON keys, and that Java serialization
 * can store because the class is Serializable. An instance comes either from the constructor or
 * from Gson parsing, and each getter returns its field unchanged.
 */
package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Card data: the answer of /accounting/billing-info, or what the client typed for a card purchase.
 */
// JSON: {"cardholder-name": "John Smith", "card-number": "************1111", "expiration-date": "12/30",
//        "card-verification": "", "auth-key": "k1"}
public class BillingInfo implements Serializable {
    @SerializedName("cardholder-name")
    private String _cardholderName;
    @SerializedName("card-number")
    private String _cardNumber;
    @SerializedName("expiration-date")
    private String _expirationDate;
    @SerializedName("card-verification")
    private String _cardVerification;
    @SerializedName("auth-key")
    private String _authKey;

    /**
     * Nothing is checked or reformatted here: a null, empty or masked value is kept exactly as
     * given, and the getters return it the same way.
     */
    public BillingInfo(String cardholderName, String cardNumber, String expirationDate, String cardVerification, String authKey) {
        _cardholderName = cardholderName;
        _cardNumber = cardNumber;
        _expirationDate = expirationDate;
        _cardVerification = cardVerification;
        _authKey = authKey;
    }

    public String cardholderName() {
        return _cardholderName;
    }

    public String cardNumber() {
        return _cardNumber;
    }

    public String expirationDate() {
        return _expirationDate;
    }

    public String cardVerification() {
        return _cardVerification;
    }

    public String authKey() {
        return _authKey;
    }
}
