package com.wellerel.keyboard.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.wellerel.keyboard.template.activities.Main;
import com.wellerel.keyboard.template.helpers.AdHelper;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the app's screens the way a user reaches them, and plays the system's part. */
public final class Screens {

    private Screens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(double seconds) {
        // Advances the paused main looper's clock, running whatever was posted up to then; 0.2
        // gives 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** Main, started from the manifest's launcher entry; no ad is on screen from an earlier test. */
    public static ActivityController<Main> startMain() {
        // These flags are static, so without this an ad from an earlier test would carry into this
        // one.
        AdHelper.isInterstitialDisplayed = false;
        AdHelper.isInterstitialFired = false;
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(Main.class, launch).setup();
    }

    /** The next screen that the given one started, opened as the system would. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Takes one started intent off the queue, so screens must be opened in the order they were
        // started.
        if (started == null || !started.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError(screen.getSimpleName() + " was not started: " + started);
        }
        return Robolectric.buildActivity(screen, started).setup();
    }

    /** Customize, reached through Main's step with the keyboard enabled and the default. */
    public static <T extends Activity> T openCustomize(Class<T> screen) {
        enableKeyboard(true);
        startMain().get().findViewById(R.id.customize_kb_layout).performClick();
        return open(screen).get();
    }

    /** Enables the input method that the manifest declares, as the system settings would. */
    public static InputMethodInfo enableKeyboard(boolean asDefault) {
        // The first service answering the input method interface is the one the manifest declares.
        // With none, get(0) throws.
        ResolveInfo service = app().getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        InputMethodInfo keyboard;
        try {
            keyboard = new InputMethodInfo(app(), service);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        InputMethodManager imm = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The enabled list becomes this keyboard alone, which is what Main and MyIntentService
        // check.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        if (asDefault) {
            // Being the default also needs the secure setting holding the keyboard's id.
            Settings.Secure.putString(app().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
        }
        return keyboard;
    }

    /** The device loses its connection. */
    public static void goOffline() {
        // A null active network stands for no connection, so the ads fail to load.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The row at an adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        // Only rows near the viewport are bound. Scrolling and idling lets layout bind this one;
        // otherwise the holder lookup returns null.
        list.scrollToPosition(position);
        idle(0.2);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
