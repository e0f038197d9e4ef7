// Stand-in for Facebook Audience Network, which is not served here: a native ad whose texts
// name its place in the batch and whose images are solid colours.
package com.facebook.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    private static final int[] COLORS = {Color.rgb(255, 152, 0), Color.rgb(156, 39, 176), Color.rgb(0, 150, 136)};

    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }

    private final int number;

    NativeAd(int number) {
        this.number = number;
    }

    int color() {
        return COLORS[(number - 1) % COLORS.length];
    }

    public String getAdTitle() {
        return "Sponsored " + number;
    }

    public String getAdBody() {
        return "Stand-in ad " + number;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdIcon() {
        return new Image(color());
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setImageDrawable(new ColorDrawable(image.color));
    }

    /** The stand-in has no advertiser to open, so the views stay as they are. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
