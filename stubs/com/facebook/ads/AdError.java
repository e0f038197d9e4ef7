// Stand-in for Facebook Audience Network, which is not served here: why a request failed.
package com.facebook.ads;

public class AdError {

    public static final AdError NETWORK_ERROR = new AdError("Network Error");

    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
