// Stand-in for the old Google ads SDK banner view (com.google.ads.AdView): an empty view; no ad ever fills.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// No ad is ever served: the request is taken and the banner stays empty.
	public void loadAd(AdRequest request) {
	}
}
