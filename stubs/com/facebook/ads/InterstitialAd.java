// Stand-in for Facebook Audience Network, which is not served here: a full-screen ad that loads
// with a connection and, once shown, reports displayed and then dismissed.
package com.facebook.ads;

import android.content.Context;

import standin.Network;

public class InterstitialAd implements Ad {

    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * The placement id is ignored here; the real ad requests from that placement.
     */
    public InterstitialAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Network.load(context, () -> {
            if (listener != null) {
                loaded = true;
                listener.onAdLoaded(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onError(this, AdError.NETWORK_ERROR);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener shownTo = listener;
        Network.show(() -> shownTo.onInterstitialDisplayed(this), () -> shownTo.onInterstitialDismissed(this));
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
