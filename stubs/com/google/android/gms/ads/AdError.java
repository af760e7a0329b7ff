// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// an error value with a code, a message and a domain.
package com.google.android.gms.ads;

/** An error reported by the ad stand-in. */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
