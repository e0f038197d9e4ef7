/*
 * Tests Main started from the launcher entry. It covers the loading bar and what follows it: the
 * start interstitial, the welcome dialog, the native ad and the banner. It also covers the step
 * rows, whose clickability follows whether the keyboard is enabled and default, the watcher
 * service started by the enable step, the more-apps link, the tutorial, back handling around the
 * exit ad, and what closing resets. Screens plays the system's part, and idle advances the main
 * looper by hand so timed steps can be seen at chosen moments.
 */
package com.wellerel.keyboard.template.activities;

import static com.wellerel.keyboard.template.Screens.app;
import static com.wellerel.keyboard.template.Screens.enableKeyboard;
import static com.wellerel.keyboard.template.Screens.goOffline;
import static com.wellerel.keyboard.template.Screens.idle;
import static com.wellerel.keyboard.template.Screens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellerel.keyboard.template.R;
import com.wellerel.keyboard.template.helpers.AdHelper;
import com.wellerel.keyboard.template.services.MyIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Text of the TextView with this id inside the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Each of enable, default and customize is expected clickable or not as given, and more apps
     * must be clickable in every case.
     */
    private static void assertSteps(Main main, boolean enable, boolean asDefault, boolean customize) {
        assertEquals(enable, main.findViewById(R.id.enable_kb_layout).isClickable());
        assertEquals(asDefault, main.findViewById(R.id.default_kb_layout).isClickable());
        assertEquals(customize, main.findViewById(R.id.customize_kb_layout).isClickable());
        assertTrue(main.findViewById(R.id.more_apps_layout).isClickable());
    }

    @Test
    public void startLoadsThenShowsStartAdAndIntro() {
        Main main = startMain().get();
        ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBarLoading);
        // After two seconds the bar should be between 45 and 50 with no dialog yet. After six it
        // is full, the loading container is gone and the start interstitial is displayed.
        idle(2);
        assertTrue(bar.getProgress() >= 45 && bar.getProgress() <= 50);
        assertNull(ShadowDialog.getLatestDialog());
        idle(4);
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, main.findViewById(R.id.loadingContainerR).getVisibility());
        assertTrue(AdHelper.isInterstitialDisplayed);

        // The welcome dialog appears because the keyboard is not enabled;
        // noIntroOnceTheKeyboardIsEnabled covers the other case.
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        assertEquals("Welcome", text(intro, R.id.dialog_text_caption));
        assertEquals(main.getString(R.string.english_ime_name) + main.getString(R.string.notification_warning),
                text(intro, R.id.dialog_text));
        intro.findViewById(R.id.dialog_button).performClick();
        assertFalse(intro.isShowing());
    }

    @Test
    public void closingDuringTheLoadingEndsIt() {
        ActivityController<Main> controller = startMain();
        // Destroying the screen before any looper time passes must stop the timed loading, so the
        // bar stays at 0 even after six seconds.
        controller.pause().stop().destroy();
        idle(6);
        assertEquals(0, ((ProgressBar) controller.get().findViewById(R.id.progressBarLoading)).getProgress());
    }

    @Test
    public void noIntroOnceTheKeyboardIsEnabled() {
        enableKeyboard(false);
        startMain();
        idle(6);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void stepsFollowTheKeyboardStateOnResume() {
        ActivityController<Main> controller = startMain();
        // Fresh start: only enable is open. Once enabled, only set-as-default is open. Once
        // enabled and default, only customize is open.
        assertSteps(controller.get(), true, false, false);
        enableKeyboard(false);
        // Pausing and resuming makes Main reread the input method state.
        controller.pause().resume();
        assertSteps(controller.get(), false, true, false);
        enableKeyboard(true);
        controller.pause().resume();
        assertSteps(controller.get(), false, false, true);
    }

    @Test
    public void enableOpensSettingsAndComesBackOnceEnabled() {
        Main main = startMain().get();
        main.findViewById(R.id.enable_kb_layout).performClick();
        // The enable step starts both the watcher service and the system's input method settings.
        Intent watcher = shadowOf(app()).getNextStartedService();
        assertEquals(MyIntentService.class.getName(), watcher.getComponent().getClassName());
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        enableKeyboard(false);
        // handleIntent runs onHandleIntent on this thread. The request is still set and the
        // keyboard is now enabled, so the loop starts Main at once.
        Robolectric.buildIntentService(MyIntentService.class, watcher).handleIntent();
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertEquals(Main.class.getName(), back.getComponent().getClassName());
        // NEW_TASK is required because the start comes from a service rather than an activity.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void watcherEndsWhenMainIsBackFirst() {
        ActivityController<Main> controller = startMain();
        controller.get().findViewById(R.id.enable_kb_layout).performClick();
        Intent watcher = shadowOf(app()).getNextStartedService();
        // Drops the settings start so that only a start by the watcher could show up below.
        shadowOf(app()).clearNextStartedActivities();
        // Resuming Main clears the request, so the watcher's loop ends without starting anything.
        // With the request still set it would keep polling, since the keyboard is not enabled
        // here.
        controller.pause().resume();
        Robolectric.buildIntentService(MyIntentService.class, watcher).handleIntent();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void setAsDefaultRereadsTheStateAfterThePicker() {
        enableKeyboard(false);
        Main main = startMain().get();
        main.findViewById(R.id.default_kb_layout).performClick();
        enableKeyboard(true);
        // Losing focus while the picker is up leaves the steps as they were. Regaining focus
        // rereads the default and opens customize.
        main.onWindowFocusChanged(false);
        assertSteps(main, false, true, false);
        main.onWindowFocusChanged(true);
        assertSteps(main, false, false, true);
    }

    @Test
    public void customizeOpensTheSettings() {
        enableKeyboard(true);
        startMain().get().findViewById(R.id.customize_kb_layout).performClick();
        assertEquals(MainSettingsActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsPrefersTheStoreThenTheWeb() {
        ShadowApplication application = shadowOf(app());
        // Makes Robolectric refuse intents that no activity resolves, so with no handler the tap
        // starts nothing.
        application.checkActivities(true);
        View moreApps = startMain().get().findViewById(R.id.more_apps_layout);
        moreApps.performClick();
        assertNull(application.getNextStartedActivity());

        Uri web = Uri.parse("http://play.google.com/store/search?q=pub:Your Publisher");
        // With only the web address resolvable the tap opens that. Once the market scheme also
        // resolves, it is preferred.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        moreApps.performClick();
        assertEquals(web, application.getNextStartedActivity().getData());

        Uri market = Uri.parse("market://search?q=pub:Your Publisher");
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), new ResolveInfo());
        moreApps.performClick();
        assertEquals(market, application.getNextStartedActivity().getData());
    }

    @Test
    public void instructionsShowTheTutorial() {
        Main main = startMain().get();
        main.findViewById(R.id.instructions_layout).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        String name = main.getString(R.string.english_ime_name);
        assertEquals(main.getString(R.string.tutorial_caption), text(info, R.id.dialog_text_caption));
        // The tutorial text is three strings with the keyboard's name after the first and after
        // the second.
        assertEquals(main.getString(R.string.tutorial_text_1) + name + main.getString(R.string.tutorial_text_2) + name
                + main.getString(R.string.tutorial_text_3), text(info, R.id.dialog_text));
    }

    @Test
    public void backShowsTheExitAdThenCloses() {
        Main main = startMain().get();
        // By ten seconds the start ad is no longer displayed, so back has a ready exit ad to show.
        idle(10);
        assertFalse(AdHelper.isInterstitialDisplayed);
        main.onBackPressed();
        idle(1);
        assertTrue(AdHelper.isInterstitialDisplayed);
        // Main stays open while the exit ad shows and finishes within five seconds after it.
        assertFalse(main.isFinishing());
        idle(5);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesAtOnceWithoutAReadyExitAd() {
        // Offline no exit ad can be ready, so back finishes at once.
        goOffline();
        Main main = startMain().get();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWhileTheStartAdIsOnScreenClosesAtOnce() {
        Main main = startMain().get();
        // At six seconds the start ad is still displayed, and back finishes without showing
        // another.
        idle(6);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void closingStoresFirstTimeAndStopsTheAds() {
        ActivityController<Main> controller = startMain();
        // The persisted flag and both statics are set to true first, so the assertions can see
        // closing reset all three.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("FIRST_TIME_SP", true).commit();
        MainSettingsActivity.rateShown = true;
        AdHelper.isInterstitialDisplayed = true;
        // Finishing first makes isFinishing() true while the lifecycle runs down, as on a real
        // close.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("FIRST_TIME_SP", true));
        assertFalse(MainSettingsActivity.rateShown);
        assertFalse(AdHelper.isInterstitialDisplayed);
    }

    @Test
    public void nativeAdAndBannerShowAfterTheLoading() {
        Main main = startMain().get();
        idle(6);
        ViewGroup holder = (ViewGroup) main.findViewById(R.id.native_ad_holder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // The loaded native ad fills title, body, button and icon. The must-view holder and the
        // banner container each get one child.
        assertEquals("Sponsored 1", ((TextView) holder.findViewById(R.id.nativeAdTitle)).getText().toString());
        assertTrue(((TextView) holder.findViewById(R.id.nativeAdBody)).getText().length() > 0);
        assertEquals("Learn more", ((TextView) holder.findViewById(R.id.nativeAdButton)).getText().toString());
        assertNotNull(((ImageView) holder.findViewById(R.id.nativeAdIcon)).getDrawable());
        assertEquals(1, ((ViewGroup) holder.findViewById(R.id.rlMustViewHolder)).getChildCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adsdkContent)).getChildCount());
    }

    @Test
    public void withoutConnectionTheNativeAdFailsAndTheBannerIsStillAsked() {
        goOffline();
        Main main = startMain().get();
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.adsdkContent);
        // An extra child lets the test see the banner container cleared when the banner is
        // requested, even offline.
        banner.addView(new View(main));
        idle(6);
        // A failed native ad leaves its holder hidden.
        assertEquals(View.GONE, main.findViewById(R.id.native_ad_holder).getVisibility());
        assertEquals(0, banner.getChildCount());
    }
}
