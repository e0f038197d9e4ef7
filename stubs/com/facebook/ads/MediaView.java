// Stand-in for Facebook Audience Network, which is not served here: shows a native ad's main
// image as a solid block of its colour.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(nativeAd.color());
    }
}
