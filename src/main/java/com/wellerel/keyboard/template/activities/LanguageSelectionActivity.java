/*
 * Builds the language checklist from the languages string array. For each name it takes the
 * two-letter code, reads the stored flag under "LANG_" plus that code, and switches only "en" on
 * when nothing is stored. The flags and the count of checked ones live in public static fields
 * that the activity refills in onCreate. onPause writes every flag back, so choices survive the
 * screen closing.
 */
package com.wellerel.keyboard.template.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.wellerel.keyboard.template.R;
import com.wellerel.keyboard.template.SharedPreferencesCompat;
import com.wellerel.keyboard.template.adapters.LanguageListRecyclerAdapter;

import java.util.HashMap;

/**
 * The language checklist: which languages are on, kept in the default SharedPreferences under
 * "LANG_" and the two-letter code, with English alone the first time.
 */
public class LanguageSelectionActivity extends Activity {

	/**
	 * Maps each two-letter code to its checked state; it is refilled on each onCreate and written
	 * out on each onPause.
	 */
	public static HashMap<String, Boolean> checkedLanguagesArray = new HashMap<String, Boolean>();
	/**
	 * Number of true entries in the map at the time onCreate counted them.
	 */
	public static int numberOfSelectedLanguages = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.languages);

		String[] languageNames = getResources().getStringArray(R.array.languages);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Both static fields outlive the activity, so they are reset here to drop codes and counts
		// left over from an earlier visit.
		checkedLanguagesArray.clear();
		numberOfSelectedLanguages = 0;
		for (String name : languageNames) {
			// "English (en)" gives "en", as the adapter reads it.
			String code = name.substring(name.length() - 3, name.length() - 1);
			// With no stored value only "en" starts checked, so a first visit shows English alone.
			boolean checked = sp.getBoolean("LANG_" + code, code.equals("en"));
			checkedLanguagesArray.put(code, checked);
			if (checked) {
				numberOfSelectedLanguages++;
			}
		}

		RecyclerView languageList = (RecyclerView) findViewById(R.id.language_list);
		languageList.setLayoutManager(new LinearLayoutManager(this));
		languageList.setAdapter(new LanguageListRecyclerAdapter(this, languageNames));
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		// Every code in the map is written, unchecked ones as false, so unchecking a language
		// overwrites an earlier true.
		for (String code : checkedLanguagesArray.keySet()) {
			editor.putBoolean("LANG_" + code, checkedLanguagesArray.get(code));
		}
		SharedPreferencesCompat.apply(editor);
	}
}
