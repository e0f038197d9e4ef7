/*
 * Drives the customize screen reached through Main. It checks the theme grid with native ads mixed
 * in, the preview colours, the check mark and saved index after a tap, and how often interstitials
 * appear for theme picks and for the languages button. Rows are read through Screens.row, which
 * scrolls them into view first. Previews are read from the middle pixel once a bitmap is set,
 * which needs native graphics mode for real pixel values. After each test the AdHelper singleton
 * is destroyed so ad state does not carry into the next.
 */
package com.wellerel.keyboard.template.activities;

import static com.wellerel.keyboard.template.Screens.app;
import static com.wellerel.keyboard.template.Screens.goOffline;
import static com.wellerel.keyboard.template.Screens.idle;
import static com.wellerel.keyboard.template.Screens.openCustomize;
import static com.wellerel.keyboard.template.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.wellerel.keyboard.template.R;
import com.wellerel.keyboard.template.helpers.AdHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSettingsActivityTest {

    private MainSettingsActivity settings;

    private RecyclerView grid() {
        return (RecyclerView) settings.findViewById(R.id.theme_list);
    }

    private boolean checked(int position) {
        return ((CheckBox) row(grid(), position).findViewById(R.id.row_checkbox)).isChecked();
    }

    /** The colour of the preview that a row shows, once the image loader has put it there. */
    private int preview(int position) throws InterruptedException {
        ImageView image = (ImageView) row(grid(), position).findViewById(R.id.row_image);
        // Polls up to 200 times, each pass sleeping 10 ms in real time and advancing the main
        // looper 10 ms, about two seconds at most. If no BitmapDrawable has arrived by then, the
        // line below fails.
        for (int i = 0; i < 200 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            idle(0.01);
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void pick(int position) {
        row(grid(), position).performClick();
        // The idle lets anything the tap posted, such as an interstitial, run before the next
        // assertion.
        idle(0.2);
    }

    @After
    public void freshAds() {
        AdHelper.getInstance(settings).onDestroy();
    }

    @Test
    public void gridShowsTheSixThemesThenTheAdsAmongThem() throws Exception {
        // Saved index 2 is written before the screen opens, so onCreate hands the adapter 3 and
        // only the third theme should be checked.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(MainSettingsActivity.THEME_SP, 2).commit();
        settings = openCustomize(MainSettingsActivity.class);
        int[] colors = {R.color.theme_1, R.color.theme_2, R.color.theme_3, R.color.theme_4, R.color.theme_5, R.color.theme_6};
        // With three ads the nine rows run theme, theme, ad. That puts themes at rows 0, 1, 3, 4,
        // 6 and 7 and ads at rows 2, 5 and 8.
        int[] themes = {0, 1, 3, 4, 6, 7};
        assertEquals(9, grid().getAdapter().getItemCount());
        for (int ad : new int[] {2, 5, 8}) {
            assertTrue(row(grid(), ad).findViewById(R.id.theme_native_ad_title) != null);
        }
        for (int i = 0; i < 6; i++) {
            assertEquals(settings.getColor(colors[i]), preview(themes[i]));
            // i == 2 is the theme at row 3, the one matching saved index 2.
            assertEquals(i == 2, checked(themes[i]));
        }
    }

    /** A tap on the row at a position saves that theme's index and moves the check there from the first row. */
    private void assertPickMovesTheCheck(int position, int theme) {
        settings = openCustomize(MainSettingsActivity.class);
        // One second lets the ads settle, so rows are read from the grid's final layout.
        idle(1);
        assertTrue(checked(0));
        pick(position);
        // Reads the index listViewClickListener saved, with 0 if nothing was saved.
        assertEquals(theme, PreferenceManager.getDefaultSharedPreferences(app()).getInt(MainSettingsActivity.THEME_SP, 0));
        assertTrue(checked(position));
        assertFalse(checked(0));
    }

    @Test
    public void pickWithoutAdsSavesTheThemeAndMovesTheCheck() {
        // Offline no ads load, so rows and theme indexes match and row 3 saves 3.
        goOffline();
        assertPickMovesTheCheck(3, 3);
    }

    @Test
    public void pickAmongAdsSavesTheThemeUnderTheFinger() {
        // Online, rows 2 and 5 are ads, so row 6 holds theme index 4.
        assertPickMovesTheCheck(6, 4);
    }

    @Test
    public void fewerAdsThanSlotsLeaveEachThemeOnce() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The screen opens offline so the first request gets nothing. Going back online, the test
        // then asks for a single ad.
        goOffline();
        settings = openCustomize(MainSettingsActivity.class);
        // Back online, the network has one ad where the grid has room for three.
        shadowOf(network).setActiveNetworkInfo(online);
        AdHelper.getInstance(settings).initializeNativeAds(1, settings);
        idle(1);
        // Six themes and one ad make seven rows. The ad at row 2 pushes themes 2 to 5 down to rows
        // 3 to 6, so row 5 shows theme_5 and row 6 shows theme_6, which is index 5.
        assertEquals(7, grid().getAdapter().getItemCount());
        assertEquals(settings.getColor(R.color.theme_5), preview(5));
        assertEquals(settings.getColor(R.color.theme_6), preview(6));
        pick(6);
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app()).getInt(MainSettingsActivity.THEME_SP, 0));
        assertTrue(checked(6));
    }

    @Test
    public void everyThirdPickShowsAnAdButNoneOverAnother() {
        settings = openCustomize(MainSettingsActivity.class);
        // Ten seconds lets the interstitial load before the first pick.
        idle(10);
        pick(0);
        pick(1);
        assertFalse(AdHelper.isInterstitialDisplayed);
        // The first two picks show nothing and the third shows an ad.
        pick(3);
        assertTrue(AdHelper.isInterstitialDisplayed);
        pick(4);
        pick(0);
        pick(1);
        // Picks four to six happen while that ad is still up, so the sixth, though a third pick,
        // shows nothing. After the ad has closed, the seventh and eighth picks show none and the
        // ninth shows one.
        idle(5);
        assertFalse(AdHelper.isInterstitialDisplayed);
        pick(3);
        pick(4);
        assertFalse(AdHelper.isInterstitialDisplayed);
        pick(0);
        assertTrue(AdHelper.isInterstitialDisplayed);
    }

    @Test
    public void buttonOpensTheLanguagesWithAnAdEverySecondTime() {
        settings = openCustomize(MainSettingsActivity.class);
        idle(10);
        // The first press starts the language screen with no ad; the second press shows one.
        settings.findViewById(R.id.languages_button).performClick();
        idle(1);
        assertFalse(AdHelper.isInterstitialDisplayed);
        assertEquals(LanguageSelectionActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.languages_button).performClick();
        idle(1);
        assertTrue(AdHelper.isInterstitialDisplayed);
    }
}
