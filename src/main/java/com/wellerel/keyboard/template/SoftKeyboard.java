/*
 * Input method service that rebuilds its keyboard view every time input starts. It inflates the
 * KeyboardView layout picked by the theme index saved in the default SharedPreferences, loads the
 * qwerty keyboard into it and registers itself as the key listener. Key presses go straight to the
 * current input connection. The other listener callbacks do nothing.
 */
package com.wellerel.keyboard.template;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.wellerel.keyboard.template.activities.MainSettingsActivity;
import com.wellerel.keyboard.template.helpers.UIApplication;

/**
 * The keyboard: a qwerty layout drawn in the theme chosen on the customize screen, typing into the
 * current input connection.
 */
public class SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    /** Each time the keyboard opens, it is built again in the theme picked last. */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // With nothing saved this defaults to 0. The index goes straight into
        // UIApplication.themes, so a saved value must lie within that array's bounds.
        int theme = PreferenceManager.getDefaultSharedPreferences(this).getInt(MainSettingsActivity.THEME_SP, 0);
        KeyboardView keyboardView = (KeyboardView) getLayoutInflater().inflate(UIApplication.themes[theme], null);
        keyboardView.setKeyboard(new Keyboard(this, R.xml.qwerty));
        keyboardView.setOnKeyboardActionListener(this);
        // The input view is replaced on every open, so a theme picked on the customize screen
        // while the keyboard was hidden shows the next time it appears.
        setInputView(keyboardView);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection ic = getCurrentInputConnection();
        // Delete removes one character before the cursor and none after. Every other code, space
        // and enter included, is cast to a char and committed with the cursor after it; for
        // example 104 commits "h" and 10 commits a newline.
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            ic.deleteSurroundingText(1, 0);
        } else {
            ic.commitText(String.valueOf((char) primaryCode), 1);
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
