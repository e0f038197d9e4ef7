/*
 * Runs SoftKeyboard under Robolectric against an EditText in a bare activity. open() plays the
 * system's part: it starts input on the field's connection, asks for the input view, and digs the
 * KeyboardView out of the service window. The tests check three things: the view's background
 * follows the theme saved from the customize screen, key codes from the qwerty layout type into
 * the field, and the input method declared in the manifest is this service with the expected
 * label.
 */
package com.wellerel.keyboard.template;

import static com.wellerel.keyboard.template.Screens.app;
import static com.wellerel.keyboard.template.Screens.enableKeyboard;
import static com.wellerel.keyboard.template.Screens.openCustomize;
import static com.wellerel.keyboard.template.Screens.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.widget.EditText;

import com.wellerel.keyboard.template.activities.MainSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own service and field.
     */
    private final SoftKeyboard keyboard = Robolectric.buildService(SoftKeyboard.class).create().get();
    private final EditText field = new EditText(Robolectric.buildActivity(Activity.class).setup().get());

    /** The system hands the keyboard the field's connection and asks for its view. */
    private KeyboardView open() {
        EditorInfo info = new EditorInfo();
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        keyboard.onStartInputView(info, false);
        // The inflated view sits somewhere inside the service's dialog window, so the search
        // starts at its decor view.
        return find(keyboard.getWindow().getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first KeyboardView in the tree, or null if there is
     * none; a view that is not a ViewGroup ends the loop at once.
     */
    private static KeyboardView find(View view) {
        if (view instanceof KeyboardView) {
            return (KeyboardView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            KeyboardView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Goes through Main to the customize screen and taps the grid row at this adapter position,
     * which saves that row's theme.
     */
    private static void pickTheme(int position) {
        MainSettingsActivity settings = openCustomize(MainSettingsActivity.class);
        row((RecyclerView) settings.findViewById(R.id.theme_list), position).performClick();
    }

    @Test
    public void opensInTheThemePickedLast() {
        // Row 4 holds theme index 3, drawn in theme_4, and row 1 holds index 1, drawn in theme_2,
        // because ad rows shift the themes after row 1. Opening again after the second pick shows
        // the newer colour, since each open rereads the preference.
        pickTheme(4);
        assertEquals(app().getColor(R.color.theme_4), ((ColorDrawable) open().getBackground()).getColor());
        pickTheme(1);
        assertEquals(app().getColor(R.color.theme_2), ((ColorDrawable) open().getBackground()).getColor());
    }

    @Test
    public void keysReachTheField() {
        KeyboardView view = open();
        // Trace: h and i give "hi", space gives "hi ", DEL removes the space and enter adds a
        // newline, leaving "hi\n".
        for (String label : new String[] {"h", "i", "space", "DEL", "enter"}) {
            for (Keyboard.Key key : view.getKeyboard().getKeys()) {
                if (label.contentEquals(key.label)) {
                    // Called directly with the key's first code, as KeyboardView would on a tap.
                    keyboard.onKey(key.codes[0], key.codes);
                }
            }
        }
        assertEquals("hi\n", field.getText().toString());
    }

    @Test
    public void theDeclaredKeyboardIsThisService() {
        // Builds the InputMethodInfo from the manifest's first input-method service and enables it
        // without making it the default.
        InputMethodInfo declared = enableKeyboard(false);
        assertEquals(SoftKeyboard.class.getName(), declared.getServiceName());
        assertEquals(app().getString(R.string.english_ime_name), declared.loadLabel(app().getPackageManager()).toString());
    }
}
