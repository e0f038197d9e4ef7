// Stand-in for Google Mobile Ads, which is not served here: a full-screen ad that loads with a
// connection and, once shown, reports opened and then closed.
package com.google.android.gms.ads;

import android.content.Context;

import standin.Network;

public class InterstitialAd {

    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Ignored; the real ad needs its unit id to load.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Network.load(context, () -> {
            loaded = true;
            adListener.onAdLoaded();
        }, () -> adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Network.show(() -> adListener.onAdOpened(), () -> adListener.onAdClosed());
        }
    }
}
