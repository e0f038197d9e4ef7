// Stand-in for Unity Ads, which is not served here: once initialised, a video is ready while the
// device reports a connection; a shown video reports start, then finish.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import standin.Network;

public final class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED
    }

    private static final String DEFAULT_PLACEMENT = "video";
    private static Context context;
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        context = activity.getApplicationContext();
        listener = adsListener;
        Network.load(context, () -> listener.onUnityAdsReady(DEFAULT_PLACEMENT),
                () -> listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no connection"));
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    /** The stand-in logs nothing, so debug mode changes nothing. */
    public static void setDebugMode(boolean debugMode) {
    }

    public static boolean isReady() {
        return isReady(DEFAULT_PLACEMENT);
    }

    /**
     * Any placement id gives the same answer here; the real SDK tracks readiness per placement.
     */
    public static boolean isReady(String placementId) {
        return context != null && Network.connected(context);
    }

    public static void show(Activity activity) {
        show(activity, DEFAULT_PLACEMENT);
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener shownTo = listener;
        Network.show(() -> shownTo.onUnityAdsStart(placementId),
                () -> shownTo.onUnityAdsFinish(placementId, FinishState.COMPLETED));
    }
}
