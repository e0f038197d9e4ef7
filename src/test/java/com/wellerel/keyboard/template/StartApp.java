/*
 * Runs the app's start-up rather than checking it, and asserts nothing. It resolves the launcher
 * activity from the package manager and builds it under Robolectric. It then advances the main
 * looper six seconds and prints the visible text in the content tree, followed by the latest
 * dialog's text if that dialog is still showing.
 */
package com.wellerel.keyboard.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone would, from the manifest's launcher entry, lets the loading run out
 * and prints what the main screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so this follows whichever activity the manifest
        // marks as launcher; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(main, launch).setup().get();
        // Six seconds is enough for the loading bar, which MainTest expects to be full at that
        // point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        System.out.println("Main screen of " + app.getString(R.string.app_name) + ":");
        print(screen.findViewById(android.R.id.content));
        // Only the most recent dialog is printed, and only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with everything under it. A
     * TextView with text is printed and not descended into, and an empty one prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            View step = (View) view.getParent();
            // The tag describes the text's parent row: nothing when it has no click listener,
            // "[can be tapped]" when it has one and is clickable, and "[locked]" when it has one
            // but is not clickable.
            String state = !step.hasOnClickListeners() ? "" : step.isClickable() ? "  [can be tapped]" : "  [locked]";
            System.out.println("  " + ((TextView) view).getText() + state);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
