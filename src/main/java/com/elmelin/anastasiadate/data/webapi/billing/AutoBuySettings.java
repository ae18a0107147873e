package com.elmelin.anastasiadate.data.webapi.billing;

import com.google.gson.annotations.SerializedName;
import com.qulix.mdtlib.functional.Maybe;

import java.io.Serializable;

/**
 * The client's auto-buy: the credit package bought when the credits run out, the payment store
 * and whether it is on. Answer of GET /billing/{ClientId}/auto-buy; the server may leave out the
 * amount or the enabled flag.
 */
// JSON: {"amount": 20, "store": "cards", "enabled": true}
public class AutoBuySettings implements Serializable {
    @SerializedName("amount")
    private Integer _amount;
    @SerializedName("store")
    private String _store;
    @SerializedName("enabled")
    private Boolean _enabled;

    public AutoBuySettings(int amount, String store, Maybe<Boolean> enabled) {
        _amount = amount;
        _store = store;
        _enabled = enabled.isValue() ? enabled.value() : null;
    }

    public Maybe<Integer> amount() {
        return _amount != null ? Maybe.value(_amount) : Maybe.<Integer>nothing();
    }

    public String store() {
        return _store;
    }

    public Maybe<Boolean> enabled() {
        return _enabled != null ? Maybe.value(_enabled) : Maybe.<Boolean>nothing();
    }
}
