// Stand-in for Facebook Audience Network, which is not served here: loads the asked number of
// native ads when there is a connection and hands them out in turn.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.Network;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next;

    /**
     * The placement id is ignored; the real manager requests ads from it.
     */
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.context = context.getApplicationContext();
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        Network.load(context, () -> {
            ads.clear();
            for (int i = 1; i <= numAdsRequested; i++) {
                ads.add(new NativeAd(i));
            }
            listener.onAdsLoaded();
        }, () -> listener.onAdError(AdError.NETWORK_ERROR));
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        return ads.get(next++ % ads.size());
    }
}
