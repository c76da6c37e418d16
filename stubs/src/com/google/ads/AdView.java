// Stand-in for the old Google ads SDK banner view (com.google.ads.AdView): an empty FrameLayout; no ad ever fills, so it takes no room.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// No ad is ever served: the request is taken and the banner stays empty.
	public void loadAd(AdRequest request) {
	}
}
