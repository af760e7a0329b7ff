// Stand-in for Google Play Billing (com.android.billingclient.api): no store; answers unpaid unless a test says otherwise.
package com.android.billingclient.api;

/** The obfuscated profile id a purchase flow was started with. */
public final class AccountIdentifiers {

    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
