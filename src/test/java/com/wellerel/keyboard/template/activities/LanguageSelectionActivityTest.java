/*
 * Reaches the language screen the way a user does, through Main and the customize screen's
 * languages button, then checks its list. On a first visit every name from the languages array
 * appears in order with only the first checked. A fifth checked language is refused with a toast.
 * Choices are kept after the screen is closed and opened again.
 */
package com.wellerel.keyboard.template.activities;

import static com.wellerel.keyboard.template.Screens.open;
import static com.wellerel.keyboard.template.Screens.openCustomize;
import static com.wellerel.keyboard.template.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.wellerel.keyboard.template.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {

    /**
     * Each call starts Main afresh and taps through, so the controller it returns holds a newly
     * created screen.
     */
    private static ActivityController<LanguageSelectionActivity> openLanguages() {
        openCustomize(MainSettingsActivity.class).findViewById(R.id.languages_button).performClick();
        return open(LanguageSelectionActivity.class);
    }

    /**
     * The whole row view at that adapter position is the CheckBox.
     */
    private static CheckBox language(LanguageSelectionActivity screen, int position) {
        return (CheckBox) row((RecyclerView) screen.findViewById(R.id.language_list), position);
    }

    @Test
    public void listsEveryLanguageWithEnglishAloneTheFirstTime() {
        LanguageSelectionActivity screen = openLanguages().get();
        String[] names = screen.getResources().getStringArray(R.array.languages);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], language(screen, i).getText().toString());
            // Only position 0 may be checked, so English is expected at index 0 of the array.
            assertEquals(i == 0, language(screen, i).isChecked());
        }
    }

    @Test
    public void aFifthLanguageIsRefusedUntilOneIsUnchecked() {
        LanguageSelectionActivity screen = openLanguages().get();
        // English is already on, so rows 1 to 3 bring the count to four. The tap on row 4 is the
        // fifth, which must stay unchecked and raise the select_max_4_lang toast.
        for (int i = 1; i <= 4; i++) {
            language(screen, i).performClick();
        }
        assertFalse(language(screen, 4).isChecked());
        assertEquals(screen.getString(R.string.select_max_4_lang), ShadowToast.getTextOfLatestToast());
        // Unchecking row 1 lowers the count to three, which lets row 4 be checked.
        language(screen, 1).performClick();
        language(screen, 4).performClick();
        assertFalse(language(screen, 1).isChecked());
        assertTrue(language(screen, 4).isChecked());
    }

    @Test
    public void theChoiceIsKeptWhenTheScreenOpensAgain() {
        ActivityController<LanguageSelectionActivity> languages = openLanguages();
        language(languages.get(), 0).performClick();
        language(languages.get(), 2).performClick();
        // Pausing runs onPause, which writes the flags to SharedPreferences.
        languages.pause().stop().destroy();
        // With the static map emptied, the reopened screen can only get its flags from
        // SharedPreferences.
        LanguageSelectionActivity.checkedLanguagesArray.clear();
        LanguageSelectionActivity screen = openLanguages().get();
        // English, unchecked before closing, stays unchecked rather than falling back to its
        // first-time default.
        assertFalse(language(screen, 0).isChecked());
        assertTrue(language(screen, 2).isChecked());
    }
}
