// Stand-in for Play Billing's AccountIdentifiers: the obfuscated account id tagged on a purchase.
package com.android.billingclient.api;

public class AccountIdentifiers {

    private final String obfuscatedAccountId;

    public AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
