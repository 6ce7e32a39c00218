// Stands in for the Google Mobile Ads banner view (the ad network's SDK, not on Maven Central).
// It fetches no ad: a blue strip with the word AD marks where the banner sits.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xff3366cc);
		setTextColor(Color.WHITE);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void loadAd() {
		setText("AD");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
