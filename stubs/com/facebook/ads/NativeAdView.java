// Stand-in for Facebook Audience Network, which is not served here: only the template heights.
package com.facebook.ads;

public class NativeAdView {

    public enum Type {
        HEIGHT_100, HEIGHT_120, HEIGHT_300
    }
}
