/*
 * Runs the keyboard app's start screen. It shows a 4-second loading overlay, then guides the user
 * through enabling this input method, making it the default, and opening its settings.
 * checkIfEnabledAndDefaultKB reads the system's input method state into isEnabledKB and
 * isDefaultKB, and enableOrDisableOptions turns those flags into clickable or blocked option rows,
 * so each step opens only after the one before it. The check runs on create, on resume and after
 * the input method picker closes, which mState tracks through window focus changes. AdHelper shows
 * interstitials as the overlay fades and on back, and its callbacks fill the native ad slot and
 * add a banner.
 */
package com.wellerel.keyboard.template.activities;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.wellerel.keyboard.template.R;
import com.wellerel.keyboard.template.SharedPreferencesCompat;
import com.wellerel.keyboard.template.helpers.AdHelper;
import com.wellerel.keyboard.template.services.MyIntentService;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the five option rows, and receives AdHelper's native ad load and fail
 * callbacks.
 */
public class Main extends Activity implements View.OnClickListener, AdHelper.AdsListener {

	RelativeLayout enableKB, defaultKB, settingsKB, moreApps, infoKB,
			BannerLayout, loadingApp;

	TextView enableKBtext, defaultKBtext, settingsKBtext, moreAppstext;
	RelativeLayout nativeAdHolder;

	private static final int DIALOG_INTRO = 0;
	private static final int DIALOG_INFO = 1;

	/**
	 * Picker tracking for mState: PICKING is set when the picker is shown, CHOSEN after the next
	 * focus change, and NONE once the re-check has run.
	 */
	private static final int NONE = 0;
	private static final int PICKING = 1;
	private static final int CHOSEN = 2;

	private boolean isEnabledKB, isDefaultKB;
	/**
	 * Set when the enable row is tapped and cleared on the next onResume; being static, it is
	 * shared by every instance of this class.
	 */
	public static boolean EnableKeyboardRequest = false;

	private int mState;
	ImageLoader imageLoader;
	private ProgressBar progressBar;
	private int pStatus = 0;
	private TextView txtProgress;
	private CountDownTimer loadingTimer;
	/**
	 * Set by onBackPressed so the fade callbacks skip the start interstitial and native ads, and
	 * leave the overlay in place.
	 */
	boolean onBackClicked = false;

	/**
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Binds the overlay again and starts the timer; the empty click listener makes the overlay
	 * swallow taps, so the rows behind it can't be pressed while loading.
	 */
	public void setLoading() {

		loadingApp = (RelativeLayout) findViewById(R.id.loadingContainerR);
		progressBar = (ProgressBar) findViewById(R.id.progressBarLoading);
		loadingApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		progressBar.setProgress(0);
		// Fills the progress bar over 4 seconds, ticking every 20 ms
		loadingTimer = new CountDownTimer(4000, 20) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Maps 0 to 4000 ms elapsed onto 0 to 100; for example, 2000 ms left gives (4000 -
				// 2000) / 40 = 50. The last tick can fall short of 100, so onAnimationEnd sets 100
				// itself.
				pStatus = (4000 - (int) (millisUntilFinished)) / 40;
				progressBar.setProgress(pStatus);
			}

			@Override
			public void onFinish() {
				// Fades the overlay out over 1 s; the ads are requested as the fade starts, and
				// the overlay is hidden when it ends.
				loadingApp.animate().alpha(0).setDuration(1000)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
								if (!onBackClicked) {
									AdHelper.getInstance(Main.this)
											.showStartInterstitial();
									AdHelper.getInstance(Main.this)
											.initializeNativeAds(1, Main.this);
								}
							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								progressBar.setProgress(100);
								if (!onBackClicked) {
									loadingApp.setVisibility(View.GONE);
									// isEnabledKB was filled in by the check in onCreate or
									// onResume, so the intro dialog appears only while the
									// keyboard is still not enabled.
									if (!isEnabledKB) {
										showAlertDialog(DIALOG_INTRO);
									}
								}
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}
						});
			}
		}.start();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		onBackClicked = false;
		// Views must be bound before checkIfEnabledAndDefaultKB, because it styles the option
		// rows. The interstitial starts loading before the timer, so it loads while the overlay is
		// shown.
		initializeViews();
		AdHelper.getInstance(Main.this).loadStartInterstitial();
		setLoading();
		initializeVariables();
		checkIfEnabledAndDefaultKB();
		this.initImageLoader();
		mState = NONE;
	}

	/**
	 * Configures the shared ImageLoader singleton: disc caching, images stretched exactly to the
	 * view, RGB_565 bitmaps at 2 bytes per pixel, and a weak-reference memory cache.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	private void initializeViews() {

		BannerLayout = (RelativeLayout) findViewById(R.id.adsdkContent);

		enableKB = (RelativeLayout) findViewById(R.id.enable_kb_layout);
		enableKB.setOnClickListener(this);
		defaultKB = (RelativeLayout) findViewById(R.id.default_kb_layout);
		defaultKB.setOnClickListener(this);
		settingsKB = (RelativeLayout) findViewById(R.id.customize_kb_layout);
		settingsKB.setOnClickListener(this);
		moreApps = (RelativeLayout) findViewById(R.id.more_apps_layout);
		moreApps.setOnClickListener(this);
		infoKB = (RelativeLayout) findViewById(R.id.instructions_layout);
		infoKB.setOnClickListener(this);

		enableKBtext = (TextView) findViewById(R.id.enable_kb_text);
		defaultKBtext = (TextView) findViewById(R.id.default_kb_text);
		settingsKBtext = (TextView) findViewById(R.id.customize_kb_text);
		moreAppstext = (TextView) findViewById(R.id.more_apps_text);

		loadingApp = (RelativeLayout) findViewById(R.id.loadingContainerR);
		progressBar = (ProgressBar) findViewById(R.id.progressBarLoading);
	}

	private void initializeVariables() {
		isEnabledKB = false;
		isDefaultKB = false;
	}

	/**
	 * Builds a title-less dialog on a transparent background; key picks the caption and text, and
	 * any other key leaves the layout's own text. The info text places the IME name between
	 * tutorial parts twice.
	 */
	private void showAlertDialog(int key) {
		final Dialog alertDialog;
		alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		alertDialog.setContentView(R.layout.dialog_layout);

		TextView dialogCaption = (TextView) alertDialog
				.findViewById(R.id.dialog_text_caption);
		TextView dialogText = (TextView) alertDialog
				.findViewById(R.id.dialog_text);
		if (key == DIALOG_INTRO) {
			dialogCaption.setText(getString(R.string.notification_caption));
			String text = getString(R.string.english_ime_name)
					+ getString(R.string.notification_warning);
			dialogText.setText(text);
		} else if (key == DIALOG_INFO) {
			dialogCaption.setText(getString(R.string.tutorial_caption));
			String text = getString(R.string.tutorial_text_1)
					+ getString(R.string.english_ime_name)
					+ getString(R.string.tutorial_text_2)
					+ getString(R.string.english_ime_name)
					+ getString(R.string.tutorial_text_3);
			dialogText.setText(text);
		}
		Button dialogButton = (Button) alertDialog
				.findViewById(R.id.dialog_button);

		dialogButton.setBackgroundResource(R.drawable.dugme_ok_click);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Not enabled: only the enable row is clickable. Enabled but not default: only the default row
	 * is. Enabled and default: only the settings row is. More apps stays clickable in every case.
	 */
	private void enableOrDisableOptions() {
		moreApps.setClickable(true);
		moreApps.setBackgroundResource(R.drawable.dugme_normal_click);

		if (isEnabledKB) {
			enableKB.setClickable(false);
			enableKB.setBackgroundResource(R.drawable.dugme_ok);

			if (isDefaultKB) {
				defaultKB.setClickable(false);
				defaultKB.setBackgroundResource(R.drawable.dugme_ok);

				settingsKB.setClickable(true);
				settingsKB.setBackgroundResource(R.drawable.dugme_normal_click);
			} else {
				defaultKB.setClickable(true);
				defaultKB.setBackgroundResource(R.drawable.dugme_normal_click);

				settingsKB.setClickable(false);
				settingsKB.setBackgroundResource(R.drawable.dugme_no_press);
			}
		} else {
			enableKB.setClickable(true);
			enableKB.setBackgroundResource(R.drawable.dugme_normal_click);

			defaultKB.setClickable(false);
			defaultKB.setBackgroundResource(R.drawable.dugme_no_press);

			settingsKB.setClickable(false);
			settingsKB.setBackgroundResource(R.drawable.dugme_no_press);
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.enable_kb_layout:
			// Starts MyIntentService and opens the system input method settings; the result is
			// read in onResume when the user returns.
			EnableKeyboardRequest = true;
			Intent serviceIntent = new Intent(Main.this, MyIntentService.class);
			startService(serviceIntent);
			Intent actionInputIntent = new Intent(
					Settings.ACTION_INPUT_METHOD_SETTINGS);
			startActivity(actionInputIntent);
			break;

		case R.id.default_kb_layout:
			InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imeManager != null) {
				imeManager.showInputMethodPicker();
				mState = PICKING;
			} else {
				Toast.makeText(getApplicationContext(), "Error",
						Toast.LENGTH_LONG).show();
			}
			// This runs while the picker is still open, so it sees the old default;
			// onWindowFocusChanged re-checks after a choice is made.
			checkIfEnabledAndDefaultKB();
			break;

		case R.id.customize_kb_layout:
			i = new Intent(Main.this, MainSettingsActivity.class);
			startActivity(i);
			break;

		case R.id.more_apps_layout:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Tries the store app's market scheme first and falls back to the web search URL if
			// that throws; if the second attempt also fails, it is ignored.
			intent.setData(Uri.parse("market://search?q=pub:"
					+ getString(R.string.more_apps_link)));
			try {
				startActivity(intent);
			} catch (Exception e) {
				try {
					intent.setData(Uri
							.parse("http://play.google.com/store/search?q=pub:"
									+ getString(R.string.more_apps_link)));
					startActivity(intent);
				} catch (Exception ex) {
				}
			}
			break;

		case R.id.instructions_layout:
			showAlertDialog(DIALOG_INFO);
			break;

		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The picker takes focus, then returns it; re-check after it closes
		if (mState == PICKING) {
			// The first focus change after the picker opens is the window losing focus to it; the
			// second, when focus returns, triggers the check and resets the state.
			mState = CHOSEN;
		} else if (mState == CHOSEN) {
			checkIfEnabledAndDefaultKB();
			mState = NONE;
		}
	}

	/**
	 * Any enabled IME from this package sets isEnabledKB. The IME whose ID matches
	 * Secure.DEFAULT_INPUT_METHOD decides isDefaultKB by its package. If the default IME is not in
	 * the enabled list, isDefaultKB stays false.
	 */
	private void checkIfEnabledAndDefaultKB() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> mInputMethodProperties = imm
				.getEnabledInputMethodList();

		isEnabledKB = false;
		isDefaultKB = false;
		final int N = mInputMethodProperties.size();
		for (int i = 0; i < N; i++) {
			InputMethodInfo imi = mInputMethodProperties.get(i);
			if (imi.getPackageName().equals(getPackageName())) {
				isEnabledKB = true;
			}
			if (imi.getId()
					.equals(android.provider.Settings.Secure.getString(
							getContentResolver(),
							android.provider.Settings.Secure.DEFAULT_INPUT_METHOD))) {
				if (imi.getPackageName().equals(getPackageName())) {
					isDefaultKB = true;
				} else {
					isDefaultKB = false;
				}
			}
		}

		enableOrDisableOptions();
	}

	@Override
	public void onBackPressed() {
		onBackClicked = true;
		AdHelper.getInstance(this).showAppExitInterstitial();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkIfEnabledAndDefaultKB();
		AdHelper.getInstance(this).onReload(AdHelper.EXIT_AD_ONLY);
		if (EnableKeyboardRequest) {
			EnableKeyboardRequest = false;
		}
	}

	@Override
	public void onDestroy() {
		MainSettingsActivity.rateShown = false;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("FIRST_TIME_SP", false);
		SharedPreferencesCompat.apply(editor);
		Log.v("TEST_TEST_TEST", "ON DESTROY");
		AdHelper.getInstance(this).onStop();
		loadingTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void nativeLoaded() {
		nativeAdHolder = (RelativeLayout) findViewById(R.id.native_ad_holder);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout adView = (LinearLayout) inflater.inflate(
				R.layout.native_layout, nativeAdHolder, false);
		nativeAdHolder.addView(adView);

		ImageView nativeAdIcon = (ImageView) nativeAdHolder
				.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) nativeAdHolder
				.findViewById(R.id.nativeAdTitle);
		TextView nativeAdCallToAction = (TextView) nativeAdHolder
				.findViewById(R.id.nativeAdButton);
		TextView nativeAdBody = (TextView) nativeAdHolder
				.findViewById(R.id.nativeAdBody);

		NativeAd nativeAd = AdHelper.getInstance(this).getNativeAds().get(0);

		NativeAd.Image adIcon = nativeAd.getAdIcon();

		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(nativeAdCallToAction);
		clickableViews.add(nativeAdIcon);
		nativeAd.registerViewForInteraction(nativeAdHolder, clickableViews);
		View nativeChoiseView = new AdChoicesView(this, nativeAd, true);
		RelativeLayout chView = (RelativeLayout) nativeAdHolder
				.findViewById(R.id.rlMustViewHolder);
		if (nativeChoiseView != null) {
			// Clears rlMustViewHolder before adding, so it only ever holds one AdChoices view.
			chView.removeAllViews();
			chView.addView(nativeChoiseView);
		}
		nativeAdHolder.setVisibility(View.VISIBLE);
		AdHelper.getInstance(this).addAdMobBanner(
				(RelativeLayout) findViewById(R.id.adsdkContent));
	}

	@Override
	public void nativeFailed() {
		AdHelper.getInstance(this).addAdMobBanner(
				(RelativeLayout) findViewById(R.id.adsdkContent));

	}
}
