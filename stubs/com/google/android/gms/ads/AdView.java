// Stand-in for Google Mobile Ads' AdView: no ad service is reached; a loaded ad shows as a plain bar.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Only sets a colour; the real loadAd requests an ad.
		setBackgroundColor(Color.rgb(255, 193, 7));
	}
}
