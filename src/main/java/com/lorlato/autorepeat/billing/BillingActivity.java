/*
 * Remove-ads purchase screen: the buy button asks the billing library for the item and answers
 * with a toast. A confirmed purchase also updates the app-wide ad flag and closes the screen.
 */
package com.lorlato.autorepeat.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.util.HooniUtils;

/**
 * The remove-ads purchase screen. Only a completed purchase removes the ads.
 */
public class BillingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing);
	}

	/** The buy button's onClick. */
	public void onBuy(View v) {
		if (InAppBilling.purchase(HooniBilling.SKU_REMOVE_ADS) == InAppBilling.RESULT_OK) {
			// PREMIUM is static and shared with HooniBilling.showAds, which asks the store only
			// while it is NOT_CHECKED, so later banner checks see NO_AD_VERSION and add no banner.
			HooniUtils.PREMIUM = HooniUtils.NO_AD_VERSION;
			Toast.makeText(this, R.string.billing_done, Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Any other result leaves PREMIUM untouched, so the banner stays.
			Toast.makeText(this, R.string.billing_unpaid, Toast.LENGTH_LONG).show();
		}
	}
}
