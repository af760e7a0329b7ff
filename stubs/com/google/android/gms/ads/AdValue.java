// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// the revenue value reported by a paid event.
package com.google.android.gms.ads;

/** Revenue of one paid event, in micros of the currency. */
public final class AdValue {

    private final long valueMicros;
    private final String currencyCode;

    public AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
