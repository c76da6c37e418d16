// Stands in for the ads SDK (com.google.android.gms.ads): a banner view in which no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    /** No ad ever fills, so the listener never hears onAdLoaded. */
    public void loadAd(AdRequest request) {
    }
}
