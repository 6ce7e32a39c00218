package com.lorlato.autorepeat.billing;

import android.app.Activity;
import android.widget.LinearLayout;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.ads.AdView;
import com.lorlato.autorepeat.billing.model.AdsManageVo;
import com.lorlato.autorepeat.common.popup.QuickAction;
import com.lorlato.autorepeat.db.AdsManageDao;
import com.lorlato.autorepeat.util.HooniUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Puts the ad banner into a layout unless the remove-ads item is owned, and shows the remove-ads
 * popup by the daily count kept in ad_manage.
 */
public class HooniBilling {
	/** The store's id of the remove-ads item. */
	public static final String SKU_REMOVE_ADS = "remove_ads";

	private Activity activity;
	private LinearLayout layout;
	private AdView adView;

	public HooniBilling(Activity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	/** Null while no banner was added. */
	public AdView getAdView() {
		return adView;
	}

	/**
	 * The store is asked only while PREMIUM is NOT_CHECKED; the answer is kept there.
	 */
	public void showAds() {
		if (HooniUtils.PREMIUM == HooniUtils.NOT_CHECKED) {
			HooniUtils.PREMIUM = InAppBilling.isPurchased(SKU_REMOVE_ADS) ? HooniUtils.NO_AD_VERSION : HooniUtils.AD_VERSION;
		}
		if (HooniUtils.PREMIUM == HooniUtils.AD_VERSION) {
			adView = new AdView(activity);
			layout.addView(adView);
			adView.loadAd();
		}
	}

	/**
	 * Each show of the banner counts in today's row; the popup comes over the anchor once a day,
	 * when the count reaches n (exposeYn). A new day starts the count over.
	 */
	public void showAdsWithPopup(QuickAction quickAction, LinearLayout anchor, int n) {
		showAds();
		if (adView == null) {
			return;
		}
		AdsManageDao dao = new AdsManageDao(activity);
		try {
			AdsManageVo vo = dao.select();
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			Date now = new Date();
			if (!day.format(now).equals(day.format(vo.getDate()))) {
				vo = new AdsManageVo(vo.getAdManageSn(), now, 0, false);
			}
			vo.setCount(vo.getCount() + 1);
			if (!vo.isExposeYn() && vo.getCount() >= n) {
				vo.setExposeYn(true);
				quickAction.show(anchor);
			}
			dao.update(vo);
		} catch (ParseException e) {
			// A stored date that doesn't parse: no popup this time.
		}
		dao.close();
	}
}
