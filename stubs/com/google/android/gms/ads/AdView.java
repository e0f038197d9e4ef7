// Stand-in for Google Mobile Ads, which is not served here: a banner that loads with a
// connection and shows as a labelled strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import standin.Network;

public class AdView extends TextView {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setText("Ad");
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(63, 81, 181));
    }

    /**
     * Ignored; the real banner must have its unit id before loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Network.load(getContext(), () -> adListener.onAdLoaded(),
                () -> adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
    }
}
