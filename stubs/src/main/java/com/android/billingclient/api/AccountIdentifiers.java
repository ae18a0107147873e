// Plain stand-in of Google Play billing (com.android.billingclient:billing), written for this app from its callers.
package com.android.billingclient.api;

/** The ids the purchase flow was given. */
public class AccountIdentifiers {
    private final String _obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        _obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return _obfuscatedAccountId;
    }
}
