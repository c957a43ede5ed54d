/*
 * Stand-in for the AdView of Google's Mobile Ads SDK, which no registry here serves. It fetches
 * no ad: loadAd only shows a plain placeholder text where the ad would go.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This stub extends TextView, while the real AdView is a ViewGroup, so casts to TextView pass only
 * with the stub.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setText("Ad (stand-in)");
	}
}
