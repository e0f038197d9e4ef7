/*
 * Shows the themes in a two-column grid fed by ThemeListAdapter, with native ads loaded through
 * the AdHelper singleton, plus a button that opens LanguageSelectionActivity. A tapped theme's
 * zero-based index is saved under THEME_SP, the key SoftKeyboard reads when it opens. The activity
 * listens to the adapter for row taps and to AdHelper for native-ad results, and hands a loaded ad
 * on to the adapter.
 */
package com.wellerel.keyboard.template.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellerel.keyboard.template.R;
import com.wellerel.keyboard.template.SharedPreferencesCompat;
import com.wellerel.keyboard.template.adapters.ThemeListAdapter;
import com.wellerel.keyboard.template.helpers.AdHelper;

/**
 * The customize screen: the theme grid with its native ads, and the way to the language screen.
 */
public class MainSettingsActivity extends Activity implements View.OnClickListener,
		ThemeListAdapter.ItemClickListener, AdHelper.AdsListener {

	/** The zero-based index of the chosen theme in the default SharedPreferences. */
	public static final String THEME_SP = "THEME_SP";
	/**
	 * Not set in this class; MainTest expects closing Main to reset it to false.
	 */
	public static boolean rateShown = false;

	private ThemeListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		int theme = PreferenceManager.getDefaultSharedPreferences(this).getInt(THEME_SP, 0);
		// The adapter compares one-based theme numbers.
		adapter = new ThemeListAdapter(this, this, theme + 1);
		RecyclerView themeList = (RecyclerView) findViewById(R.id.theme_list);
		themeList.setLayoutManager(new GridLayoutManager(this, 2));
		themeList.setAdapter(adapter);

		findViewById(R.id.languages_button).setOnClickListener(this);

		// Reloads with ACTION_AD_ONLY and then asks for three native ads, one for each ad row that
		// MainSettingsActivityTest expects in the grid. Results come back through nativeLoaded or
		// nativeFailed.
		AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
		AdHelper.getInstance(this).initializeNativeAds(3, this);
	}

	@Override
	public void onClick(View v) {
		// The "languages" interstitial is requested before the screen starts; the tests expect one
		// on every second press.
		AdHelper.getInstance(this).showInterstitalForActionName("languages");
		startActivity(new Intent(this, LanguageSelectionActivity.class));
	}

	@Override
	public void listViewClickListener(View v, int position) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		// position is the zero-based theme index the adapter reports, not the grid row: a tap on
		// row 6 saves 4 once ads sit among the rows.
		editor.putInt(THEME_SP, position);
		SharedPreferencesCompat.apply(editor);
		adapter.setSelectedTheme(position);
		AdHelper.getInstance(this).showInterstitalForActionName("theme");
	}

	@Override
	public void nativeLoaded() {
		// Passes the ready native ad on to the adapter so it can add the ad rows.
		adapter.onNativeReady();
	}

	@Override
	public void nativeFailed() {
	}
}
