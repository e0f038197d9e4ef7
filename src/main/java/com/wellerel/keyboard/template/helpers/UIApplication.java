/*
 * Sets up process-wide state when the app starts: it measures the screen's physical diagonal,
 * picks native ad item dimensions and an ad type for that size band, configures the shared image
 * loader and resolves theme layout ids. The results sit in static fields that other code reads.
 * themeCount and the themes array are created at class load from a reflection scan of R.drawable,
 * and onCreate fills the array afterwards.
 */
package com.wellerel.keyboard.template.helpers;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.facebook.ads.NativeAdView;
import com.wellerel.keyboard.template.R;

import java.lang.reflect.Field;

public class UIApplication extends Application {
    public static double screenInches;
    public static DisplayMetrics metrics;
    public static NativeAdView.Type nativeHeight;
    public static int nativeItemHeight;
    public static int nativeItemWidth;
    /**
     * Computed during class initialization, so the array length is fixed before onCreate runs.
     */
    public static int themeCount = getThemeCount();
    public static int[] themes = new int[themeCount];

    @Override
    public void onCreate() {
        super.onCreate();
        screenInches = getScreenSizeInInch();
        metrics = getBaseContext().getResources().getDisplayMetrics();
        if (screenInches <= 6) {
            // Scales 270 px against a 1776 px reference height. For example, heightPixels 1920
            // gives 291.9, and adding 0.5 then truncating yields 292.
            nativeItemHeight = (int) (metrics.heightPixels * 270 / 1776f + 0.5f);
            // Leaves a 20 dp margin on each side of the screen width.
            nativeItemWidth = metrics.widthPixels - (2 * convertDipToPixels(20, getApplicationContext()));
            nativeHeight = NativeAdView.Type.HEIGHT_100;
        } else if (screenInches > 6 && screenInches < 9) {
            nativeItemHeight = convertDipToPixels(130, getApplicationContext());
            nativeItemWidth = metrics.widthPixels - (2 * convertDipToPixels(20, getApplicationContext()));
            nativeHeight = NativeAdView.Type.HEIGHT_120;
        } else {
            nativeItemHeight = convertDipToPixels(180, getApplicationContext());
            nativeItemWidth = metrics.widthPixels - (2 * convertDipToPixels(25, getApplicationContext()));
            nativeHeight = NativeAdView.Type.HEIGHT_300;
        }
        initImageLoader(getApplicationContext());
        // Resolve the layout ids input_theme_1 .. input_theme_N
        for (int i = 0; i < themes.length; i++) {
            // getIdentifier returns 0 when no layout has that name, so a missing layout leaves 0
            // in the array.
            themes[i] = getResources().getIdentifier("input_theme_" + String.valueOf(i + 1), "layout", getPackageName());
        }
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so the secondary dex files load
        // before onCreate.
        MultiDex.install(this);
    }

    public static int convertDipToPixels(float dips, Context context) {
        Resources r = context.getResources();
        // Adding 0.5 before truncation rounds non-negative values to the nearest integer. For
        // example, 20 dp at density 2.625 gives 52.5 + 0.5, which becomes 53.
        return (int) (dips * r.getDisplayMetrics().density + 0.5f);
    }

    double getScreenSizeInInch() {
        WindowManager winManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        winManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        // Takes the diagonal in inches by Pythagoras. For example, 1080x1920 at 480 dpi gives 2.25
        // and 4.0, so the diagonal is about 4.59.
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        return Math.sqrt(x + y);
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports itself connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    // Counts drawables named "keyboard" followed by at most two characters
    public static int getThemeCount() {
        int all = 0;
        Field[] ID_Fields = R.drawable.class.getFields();
        for (Field field : ID_Fields) {
            if (field.getName().startsWith("keyboard") && field.getName().length() < 11) {
                all++;
            }
        }
        return all;
    }
}
