package com.wellerel.keyboard.template;

import android.content.SharedPreferences;

/**
 * Writes an editor's changes to disk in the background, so the caller is not held up.
 */
public class SharedPreferencesCompat {

    /**
     * Editor.apply() returns before the write reaches disk and reports no result, so a failed
     * write goes unnoticed.
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
