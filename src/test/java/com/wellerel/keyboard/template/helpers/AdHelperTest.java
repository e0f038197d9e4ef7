/*
 * Robolectric tests drive AdHelper through one activity whose string and string-array resources a
 * test can override, then check which ad networks load, retry, show and close. Each test builds
 * its helper with helper(), which resets the settings, the shared helper and its static flags
 * before handing out a new one. Ads are answered on the main looper, so tests call idle before
 * checking the results of loading or showing.
 */
package com.wellerel.keyboard.template.helpers;

import static com.wellerel.keyboard.template.Screens.goOffline;
import static com.wellerel.keyboard.template.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import com.wellerel.keyboard.template.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    /** A screen whose ad settings differ from the app's resources where a test says so. */
    public static class Screen extends Activity {
        /**
         * Static because Robolectric creates the activity itself, so values cannot be handed to
         * one instance; helper() clears it before each build.
         */
        static final Map<Integer, Object> settings = new HashMap<>();
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once and cached, so every call on this screen sees the same overriding
            // Resources.
            if (resources == null) {
                Resources app = super.getResources();
                resources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // A value set for a string id must be a String, or this cast throws
                        // ClassCastException; ids not in settings fall through to the app's
                        // resources.
                        return settings.containsKey(id) ? (String) settings.get(id) : super.getString(id);
                    }

                    @Override
                    public String[] getStringArray(int id) {
                        return settings.containsKey(id) ? (String[]) settings.get(id) : super.getStringArray(id);
                    }
                };
            }
            return resources;
        }
    }

    private Activity screen;

    /** A fresh helper on a screen with the given settings, as resource id and value pairs. */
    private AdHelper helper(Object... idsAndValues) {
        // Cleared first so overrides from an earlier helper() call do not leak into this one.
        Screen.settings.clear();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            // Arguments are read as id, value pairs, so an odd count throws
            // ArrayIndexOutOfBoundsException on the last id.
            Screen.settings.put((Integer) idsAndValues[i], idsAndValues[i + 1]);
        }
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Destroying the instance held for this screen and resetting both static flags makes the
        // following getInstance return a helper with no earlier state.
        AdHelper.getInstance(screen).onDestroy();
        AdHelper.isInterstitialDisplayed = false;
        AdHelper.isInterstitialFired = false;
        return AdHelper.getInstance(screen);
    }

    @Test
    public void startAdFollowsThePriority() {
        AdHelper ads = helper();
        ads.loadStartInterstitial();
        idle(0);
        assertTrue(ads.showStartInterstitial());
        // Showing an interstitial clears its loaded flag, so with default settings the AdMob ad
        // was shown and Facebook stays loaded; priority "2" reverses this.
        assertFalse(ads.startAd.adMobAd.isLoaded());
        assertTrue(ads.startAd.facebookAd.isAdLoaded());

        ads = helper(R.string.adPriority, "2");
        ads.loadStartInterstitial();
        idle(0);
        assertTrue(ads.showStartInterstitial());
        assertTrue(ads.startAd.adMobAd.isLoaded());
        assertFalse(ads.startAd.facebookAd.isAdLoaded());
    }

    @Test
    public void failedLoadsAreRetriedThreeTimes() {
        goOffline();
        AdHelper ads = helper();
        ads.loadStartInterstitial();
        idle(1);
        // Four attempts each: the first load plus three retries, all failing offline.
        assertEquals(4, ads.startAd.facebookAdTryCounter);
        assertEquals(4, ads.startAd.adMobAdTryCounter);
        assertFalse(ads.showStartInterstitial());
    }

    @Test
    public void actionSlotsNeedArraysOfOneLength() {
        // A one-element actionFire array yields no action slots, while the default arrays give
        // two.
        AdHelper ads = helper(R.array.actionFire, new String[] {"3"});
        ads.onReload(AdHelper.ACTION_AD_ONLY);
        assertEquals(0, ads.actionsAd.size());

        ads = helper();
        ads.onReload(AdHelper.ACTION_AD_ONLY);
        assertEquals(2, ads.actionsAd.size());
        assertEquals("theme", ads.actionsAd.get(0).name);
        assertEquals(3, ads.actionsAd.get(0).actionFire);
        assertEquals(2, ads.actionsAd.get(1).actionFire);
    }

    @Test
    public void exitClosesAtOnceUnlessTheExitAdIsOn() {
        AdHelper ads = helper(R.string.showAppExit, "NO");
        ads.onReload(AdHelper.EXIT_AD_ONLY);
        idle(0);
        assertTrue(AdHelper.isVideoReady());
        ads.showAppExitInterstitial();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitAdClosesTheScreenOfARebuiltHelper() {
        // The first helper is built and loaded, then replaced; the check is that the rebuilt
        // helper's exit ad finishes its own screen once the ad closes.
        helper().onReload(AdHelper.EXIT_AD_ONLY);
        idle(0);
        AdHelper ads = helper();
        ads.onReload(AdHelper.EXIT_AD_ONLY);
        ads.showAppExitInterstitial();
        idle(6);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rewardedVideoPlaysOnlyWhenReady() {
        helper().onReload(AdHelper.EXIT_AD_ONLY);
        AdHelper.showRewardedVideo(screen);
        idle(1);
        assertTrue(AdHelper.isInterstitialDisplayed);
        idle(5);
        assertFalse(AdHelper.isInterstitialDisplayed);
        assertFalse(screen.isFinishing());

        // Offline, the Unity Ads check reports not ready, so showRewardedVideo must not set the
        // displayed flag.
        goOffline();
        assertFalse(AdHelper.isVideoReady());
        AdHelper.showRewardedVideo(screen);
        idle(1);
        assertFalse(AdHelper.isInterstitialDisplayed);
    }

    @Test
    public void onDestroyDropsTheHelperAndItsAds() {
        AdHelper ads = helper();
        ads.onReload(AdHelper.LOAD_ALL);
        ads.onDestroy();
        assertEquals(0, ads.actionsAd.size());
        // After onDestroy, getInstance builds a new helper instead of returning the destroyed one.
        assertNotSame(ads, AdHelper.getInstance(screen));
    }
}
