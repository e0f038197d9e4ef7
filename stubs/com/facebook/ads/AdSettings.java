// Stand-in for Facebook Audience Network, which is not served here: the stand-in serves no
// real ads, so a test device changes nothing.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
