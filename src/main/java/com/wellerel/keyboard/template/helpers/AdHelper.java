/*
 * Handles the app's ads from one shared instance: Facebook and AdMob interstitials for app start
 * and named actions, Unity Ads for the exit video and a rewarded video, an AdMob banner, and a
 * batch of Facebook native ads. Callers get it through getInstance, which rebinds it to the
 * calling activity. They then call loadStartInterstitial or onReload so that loading starts before
 * a show method can succeed. The adPriority string resource decides whether AdMob or Facebook is
 * tried first. The static isInterstitialDisplayed and isInterstitialFired flags are set by the
 * show paths and ad callbacks and cleared when an ad closes, which keeps a second interstitial
 * from starting over the first.
 */
package com.wellerel.keyboard.template.helpers;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.wellerel.keyboard.template.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class AdHelper
{
    private static AdHelper mInstance;
    Activity mContext;
    /**
     * Set while an interstitial or Unity video is on screen and cleared when it closes. The show
     * paths check it before starting another ad.
     */
    public static boolean isInterstitialDisplayed = false;
    /**
     * Set when an action interstitial shows and cleared when an interstitial or Unity video
     * closes, so showInterstitalForActionName shows at most one until then.
     */
    public static boolean isInterstitialFired = false;
    UnityAdsListener unityAdsListener;
    /**
     * Action interstitials that onReload builds from the resource arrays, looked up by name.
     */
    ArrayList<MyInterstitial> actionsAd = new ArrayList<>();
    InterstitialAd appExit_facebook;
    MyInterstitial startAd;
    String testDeviceHash = "YOUR_TEST_DEVICE_HASH";
    String testRequestId = "YOUR_TEST_REQUEST_ID";
    boolean testAds = false;

    /**
     * Values for onReload: 1 sets up Unity for the exit ad, 2 builds the action interstitials, 3
     * does both.
     */
    public static int EXIT_AD_ONLY = 1;
    public static int ACTION_AD_ONLY = 2;
    public static int LOAD_ALL = 3;

    public static boolean nativeAdsLoaded = false;
    ArrayList<NativeAd> nativeAds;
    NativeAdsManager manager;

    public static boolean isRewarded = false;

    public AdHelper(Activity c)
    {
        mContext = c;
    }

    public static boolean isVideoReady()
    {
        // Checks the Unity placement "rewardedVideo", the same id that showRewardedVideo uses and
        // that the finish callback leaves open.
        return UnityAds.isReady("rewardedVideo");
    }

    public static synchronized AdHelper getInstance(Activity c)
    {
        // Creates the instance once, but points it at the latest activity on every call. Later
        // loads, shows and finish() calls then use that activity.
        if(mInstance == null)
        {
            mInstance = new AdHelper(c);
        }
        mInstance.mContext = c;
        return mInstance;
    }

    public static void showRewardedVideo(Activity activity)
    {
        if(isVideoReady())
        {
            UnityAds.show(activity, "rewardedVideo");
        }
    }

    public void onStop()
    {
        // A stop while the activity stays alive, as when an ad's full-screen view covers it,
        // leaves the flag set.
        if(mContext.isFinishing())
            isInterstitialDisplayed = false;
    }

    public void onDestroy()
    {
        // Clearing the static instance makes the next getInstance build a fresh helper with an
        // empty action list.
        mInstance = null;
        mContext = null;
        if (appExit_facebook != null) {
            appExit_facebook.destroy();
        }
        if (startAd != null) {
            startAd.facebookAd.destroy();
        }
        for (MyInterstitial actionAd : actionsAd) {
            actionAd.facebookAd.destroy();
        }
        actionsAd.clear();
    }

    public void loadStartInterstitial()
    {
        // Start interstitials AdMob and Facebook loading
        if(mContext.getString(R.string.showAppStart).equalsIgnoreCase("YES")) {
            // Runs only when the showAppStart resource equals YES, ignoring case.
            // showStartInterstitial shows this ad directly, without the fire count.
            startAd = new MyInterstitial("start", mContext.getString(R.string.appStart_facebook), mContext.getString(R.string.appStart_adMob), 1);
        }
    }

    public boolean showStartInterstitial()
    {
        // Returns true only if an ad was actually shown. With adPriority "1" AdMob is tried before
        // Facebook; with any other value Facebook goes first. A Facebook show that throws returns
        // false without falling back to AdMob.
        if(startAd != null)
        {
            if (mContext.getString(R.string.adPriority).equals("1"))
            {
                if(startAd.adMobAd != null && startAd.adMobAd.isLoaded())
                {
                    startAd.adMobAd.show();
                    return true;
                }
                else if(startAd.facebookAd != null && startAd.facebookAd.isAdLoaded())
                {
                    try {
                        startAd.facebookAd.show();
                        return true;
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                }
            }
            else
            {
                if(startAd.facebookAd != null && startAd.facebookAd.isAdLoaded())
                {
                    try {
                        startAd.facebookAd.show();
                        return true;
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                }
                else if(startAd.adMobAd != null && startAd.adMobAd.isLoaded())
                {
                    startAd.adMobAd.show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Receives Unity Ads events for both the exit video and the rewarded video.
     */
    private class UnityAdsListener implements IUnityAdsListener
    {
        @Override
        public void onUnityAdsReady(String s)
        {

        }

        @Override
        public void onUnityAdsStart(String s)
        {
            // Marks a Unity video as showing, so the exit and action paths do not start another
            // ad.
            isInterstitialDisplayed = true;
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState)
        {
            isInterstitialDisplayed = false;
            isInterstitialFired = false;

            if(mContext != null && !mContext.isFinishing() && !"rewardedVideo".equals(s)){
                // Unity is used for the exit ad, so finishing the exit video finishes the activity;
                // the rewarded video leaves it open.
                mContext.finish();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s)
        {

        }
    }

    /**
     * One named interstitial slot. It loads a Facebook ad and an AdMob ad side by side and shows
     * whichever is loaded, in adPriority order.
     */
    public class MyInterstitial
    {
        String name;
        /**
         * Counts showInterstitial calls; an ad is tried when this reaches a multiple of
         * actionFire.
         */
        int currentActionFire = 0;
        int actionFire;
        /**
         * Failed loads since the last close. Each network reloads while its counter stays below 4,
         * which gives three retries after the first failure.
         */
        int facebookAdTryCounter = 0;
        int adMobAdTryCounter = 0;

        InterstitialAd facebookAd;
        com.google.android.gms.ads.InterstitialAd adMobAd;

        private MyInterstitial(String n, String facebookId, String adMobId, int f)
        {
            name = n;
            actionFire = f;

            if(testAds)
                AdSettings.addTestDevice(testDeviceHash);

            // FACEBOOK
            facebookAd = new InterstitialAd(mContext, facebookId);
            facebookAd.setAdListener(new InterstitialAdListener()
            {
                @Override
                public void onInterstitialDisplayed(Ad ad)
                {

                    isInterstitialDisplayed = true;
                }

                @Override
                public void onInterstitialDismissed(Ad ad)
                {
                    // A close resets both flags, clears the retry count and loads the next ad, so
                    // the slot is ready for its next turn.
                    isInterstitialDisplayed = false;
                    isInterstitialFired = false;
                    facebookAdTryCounter = 0;

                    if (facebookAd != null) {
                        facebookAd.loadAd();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError)
                {
                   facebookAdTryCounter++;
                    if ( facebookAdTryCounter < 4) {
                        if (facebookAd != null) {
                            facebookAd.loadAd();
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad)
                {

                }

                @Override
                public void onAdClicked(Ad ad)
                {

                }

                @Override
                public void onLoggingImpression(Ad ad)
                {

                }
            });
            // Loading starts in the constructor, so ads can be ready before the first show
            // request.
            facebookAd.loadAd();

            // ADMOB
            adMobAd = new com.google.android.gms.ads.InterstitialAd(mContext);
            adMobAd.setAdUnitId(adMobId);
            adMobAd.setAdListener(new com.google.android.gms.ads.AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    adMobAdTryCounter = 0;

                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(testAds? testRequestId : "").build();
                    if (adMobAd != null) {
                        adMobAd.loadAd(adRequest);
                    }
                    isInterstitialDisplayed = false;
                    isInterstitialFired = false;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adMobAdTryCounter++;
                    if ( adMobAdTryCounter < 4) {
                        if (adMobAd != null) {
                            AdRequest adRequest = new AdRequest.Builder().addTestDevice(testAds? testRequestId : "").build();
                            adMobAd.loadAd(adRequest);
                        }
                    }
                }

                @Override
                public void onAdLeftApplication()
                {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();
                    isInterstitialDisplayed = true;
                }
            });
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(testAds? testRequestId : "").build();
            adMobAd.loadAd(adRequest);
        }

        /**
         * With actionFire 3, calls 3, 6 and 9 try to show an ad and the others return false; an
         * actionFire of 0 never shows one. The counter advances even when an ad is already on
         * screen or none is loaded, and that turn passes without an ad.
         */
        private boolean showInterstitial()
        {
            if(actionFire != 0)
            {
                currentActionFire++;
                if (currentActionFire % actionFire == 0 && !isInterstitialDisplayed)
                {
                    if (mContext.getString(R.string.adPriority).equals("1")) {
                        if (adMobAd != null && adMobAd.isLoaded()) {
                            adMobAd.show();
                            return true;
                        } else if (facebookAd != null && facebookAd.isAdLoaded()) {
                            try {
                                facebookAd.show();
                                return true;
                            } catch (Exception e) {
                                return false;
                            }
                        }
                    } else {
                        if (facebookAd != null && facebookAd.isAdLoaded()) {
                            try {
                                facebookAd.show();
                                return true;
                            } catch (Exception e) {
                                return false;
                            }
                        } else if (adMobAd != null && adMobAd.isLoaded()) {
                            adMobAd.show();
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    public void onReload(int type)
    {
        // Unity is initialized once; after that, only a missing listener is replaced.
        if(type == EXIT_AD_ONLY || type == LOAD_ALL) {
            if (!UnityAds.isInitialized()) {
                unityAdsListener = new UnityAdsListener();
                UnityAds.initialize(mContext, mContext.getString(R.string.unityAd), unityAdsListener, testAds);
                UnityAds.setListener(unityAdsListener);
                UnityAds.setDebugMode(testAds);
            } else if (unityAdsListener == null) {
                // A helper built after the last one was destroyed hands Unity its own listener.
                unityAdsListener = new UnityAdsListener();
                UnityAds.setListener(unityAdsListener);
            }
        }

        if(type == ACTION_AD_ONLY || type == LOAD_ALL) {
            // The slots are built only while the list is empty, so repeated calls do not duplicate
            // them. The four resource arrays run in parallel, and nothing is built unless all four
            // have the same length.
            if (actionsAd.size() == 0) {
                String[] actionNames = mContext.getResources().getStringArray(R.array.actionNames);
                String[] actionFacebook = mContext.getResources().getStringArray(R.array.actionFacebook);
                String[] actionAdMob = mContext.getResources().getStringArray(R.array.actionAdMob);
                String[] actionFire = mContext.getResources().getStringArray(R.array.actionFire);

                if (actionNames.length == actionFacebook.length && actionNames.length == actionAdMob.length && actionNames.length == actionFire.length) {
                    for (int i = 0; i < actionNames.length; i++) {
                        // Each fire count must parse as an integer; otherwise Integer.valueOf
                        // throws NumberFormatException.
                        actionsAd.add(new MyInterstitial(actionNames[i], actionFacebook[i], actionAdMob[i], Integer.valueOf(actionFire[i])));
                    }
                }
            }
        }
    }

    public void showAppExitInterstitial()
    {
        // Handle UnityADs
        if(mContext.getString(R.string.showAppExit).equalsIgnoreCase("YES") && !isInterstitialDisplayed)
        {
           if(UnityAds.isReady())
           {
               UnityAds.show(mContext);
           }
            else{
               if(mContext != null && !mContext.isFinishing())
               {
                   mContext.finish();
               }
           }
        }
        else {
            if (mContext != null && !mContext.isFinishing()) {
                mContext.finish();
            }
        }
    }

    public boolean showInterstitalForActionName(String actionName)
    {
        for(int i=0; i<actionsAd.size(); i++)
        {
            // if action name founded
            if(actionsAd.get(i).name.equalsIgnoreCase(actionName) && !isInterstitialFired)
            {
                // Storing the result means a successful show blocks further action ads until a
                // close callback clears the flag.
                isInterstitialFired = actionsAd.get(i).showInterstitial();
                return  isInterstitialFired;
            }
        }
        return false;
    }

    public void addAdMobBanner(final ViewGroup viewGroup)
    {
        if(viewGroup != null)
        {
            if(mContext.getString(R.string.showBanner).equalsIgnoreCase("YES"))
            {
                // The group is emptied now and the banner is added only once it loads, so the
                // group stays empty if loading fails.
                viewGroup.removeAllViews();
                final AdView adViewAdMob = new AdView(mContext);
                adViewAdMob.setAdUnitId(mContext.getString(R.string.banner_adMob));
                adViewAdMob.setAdSize(AdSize.SMART_BANNER);
                adViewAdMob.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        viewGroup.removeAllViews();
                        viewGroup.addView(adViewAdMob);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(testAds? testRequestId : "").build();
                adViewAdMob.loadAd(adRequest);
            }
        }
    }

    public interface AdsListener
    {
        void nativeLoaded();
        void nativeFailed();
    }

    public void initializeNativeAds(int nativeAdsNum, final AdsListener listener)
    {
        if(testAds)
            AdSettings.addTestDevice(testDeviceHash);

        // Each call drops the earlier native ads and starts a new request for nativeAdsNum ads.
        nativeAds = new ArrayList<>();
        nativeAdsLoaded = false;
        manager = new NativeAdsManager(mContext, mContext.getString(R.string.nativeAds_facebook), nativeAdsNum);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded()
            {
                // Copies each unique ad. nativeLoaded is called only when at least one ad arrived,
                // so a load that brings none calls neither listener method.
                for (int i=0; i<manager.getUniqueNativeAdCount(); i++)
                {
                    nativeAds.add(manager.nextNativeAd());
                }
                nativeAdsLoaded = nativeAds != null && nativeAds.size() > 0;
                if(nativeAdsLoaded) {
                    listener.nativeLoaded();
                }
            }
            @Override
            public void onAdError(AdError adError) {
                // Any load error reports nativeFailed, and nativeAdsLoaded stays false.
                listener.nativeFailed();
            }
        });
        manager.loadAds();
    }

    public ArrayList<NativeAd> getNativeAds()
    {
        // Returns the helper's own list. It is null before initializeNativeAds and filled later by
        // the load callback; ThemeListAdapter.onNativeReady reads it.
        return nativeAds;
    }
}
