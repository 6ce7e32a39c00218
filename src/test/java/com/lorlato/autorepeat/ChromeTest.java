/*
 * Robolectric tests that drive screens end to end: the main screen's banner and daily remove-ads
 * popup, the options menu's intents, the unpaid purchase path, and the settings screen's version
 * info, data delete, count check and language switch. The popup helper compares the latest popup
 * window before and after a launch to tell whether that launch showed a new one.
 */
package com.lorlato.autorepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lorlato.autorepeat.billing.BillingActivity;
import com.lorlato.autorepeat.billing.model.AdsManageVo;
import com.lorlato.autorepeat.db.AdsManageDao;
import com.lorlato.autorepeat.db.PeakDataDao;
import com.lorlato.autorepeat.file.list.activity.list.FileLstViewActivity;
import com.lorlato.autorepeat.setting.SettingActivity;
import com.lorlato.autorepeat.setting.SettingFragment;
import com.lorlato.autorepeat.util.HooniUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ChromeTest {

	@Before
	public void setUp() {
		Host.setUp();
		// PREMIUM is static and would carry over between tests; NOT_CHECKED makes the first
		// showAds ask the store again.
		HooniUtils.PREMIUM = HooniUtils.NOT_CHECKED;
	}

	private static FileLstViewActivity main() {
		return Host.launch(new Intent(Host.app(), FileLstViewActivity.class));
	}

	private static boolean banner(Activity a) {
		LinearLayout ads = (LinearLayout) a.findViewById(R.id.fickerAds);
		// The ads layout must hold exactly one child, the AdView that showAds adds.
		return ads.getChildCount() == 1 && ads.getChildAt(0) instanceof AdView;
	}

	/** Starts the main screen and tells whether a new popup came. */
	private static boolean popupOnStart() {
		PopupWindow before = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(banner(main()));
		PopupWindow after = shadowOf(Host.app()).getLatestPopupWindow();
		// Windows are compared by identity: an unchanged latest window means this start showed no
		// popup.
		return after != before && after.isShowing();
	}

	@Test
	public void mainScreenShowsBannerAndRemoveAdsPopupOnTheDaysThirdStart() throws Exception {
		assertFalse(popupOnStart());
		assertFalse(popupOnStart());
		// The third start of the day is the first to show the popup. Once exposeYn is set, the
		// fourth and fifth starts show none.
		assertTrue(popupOnStart());
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		TextView item = (TextView) ((LinearLayout) popup.getContentView()).getChildAt(0);
		assertEquals("Remove ads", item.getText().toString());
		// The item is sticky: a tap leaves the popup open.
		item.performClick();
		assertTrue(popup.isShowing());
		assertFalse(popupOnStart());
		assertFalse(popupOnStart());

		// A new day starts the count over.
		AdsManageDao dao = new AdsManageDao(Host.app());
		AdsManageVo vo = dao.select();
		// Moving the stored date back 86400000 ms, one day, makes showAdsWithPopup see a new day
		// and reset both the count and exposeYn.
		vo.setDate(new Date(System.currentTimeMillis() - 86400000L));
		dao.update(vo);
		assertFalse(popupOnStart());
		assertFalse(popupOnStart());
		assertTrue(popupOnStart());
	}

	@Test
	public void optionsMenuStartsItsSixIntents() {
		FileLstViewActivity a = main();
		int[] ids = { R.id.go_facebook, R.id.review_app, R.id.invite_app, R.id.suggestion_app, R.id.item_billing,
				R.id.item_settings };
		String[] expected = { "android.intent.action.VIEW https://www.facebook.com/examplePage",
				"android.intent.action.VIEW market://details?id=com.lorlato.autorepeat",
				"android.intent.action.SEND https://play.google.com/store/apps/details?id=com.lorlato.autorepeat",
				"android.intent.action.SENDTO mailto:support@mail.example",
				"null " + BillingActivity.class.getName(), "null " + SettingActivity.class.getName() };
		// Started intents are taken in order, so each click must start exactly one activity,
		// matching its place in expected.
		for (int i = 0; i < ids.length; i++) {
			shadowOf(a).clickMenuItem(ids[i]);
			Intent in = shadowOf(a).getNextStartedActivity();
			// Describes an intent by its target class, else its data URI, else its EXTRA_TEXT.
			// Explicit intents carry no action, hence the "null " prefix.
			String what = in.getComponent() != null ? in.getComponent().getClassName()
					: in.getData() != null ? in.getData().toString() : in.getStringExtra(Intent.EXTRA_TEXT);
			assertEquals(expected[i], in.getAction() + " " + what);
		}
	}

	@Test
	public void purchaseAnswersUnpaidAndTheBannerStays() {
		Activity billing = Host.launch(new Intent(Host.app(), BillingActivity.class));
		// In this run the purchase does not return RESULT_OK, so onBuy shows the unpaid toast and
		// leaves PREMIUM at NOT_CHECKED.
		billing.findViewById(R.id.btn_buy).performClick();
		assertEquals(Host.app().getString(R.string.billing_unpaid), ShadowToast.getTextOfLatestToast());
		assertTrue(banner(main()));

		// Only an owned item takes the banner and the popup away.
		HooniUtils.PREMIUM = HooniUtils.NO_AD_VERSION;
		PopupWindow before = shadowOf(Host.app()).getLatestPopupWindow();
		for (int i = 0; i < 3; i++) {
			assertEquals(0, ((LinearLayout) main().findViewById(R.id.fickerAds)).getChildCount());
		}
		// No launch opened a popup, because showAdsWithPopup returns before counting when no
		// banner was added.
		assertSame(before, shadowOf(Host.app()).getLatestPopupWindow());
	}

	@Test
	public void settingsVersionDeleteLanguageAndAutoCount() throws Exception {
		SettingActivity s = Host.launch(new Intent(Host.app(), SettingActivity.class));
		SettingFragment f = (SettingFragment) s.getFragmentManager().findFragmentById(android.R.id.content);

		f.onPreferenceClick(f.findPreference("activity_version"));
		String info = Host.texts(Host.next(s));
		assertTrue(info, info.contains("AutoRepeat") && info.contains("Version 1.0"));

		File cache = new File(HooniUtils.getFolderPath(Host.app(), "temporary/level_datas", true));
		new File(cache, "1.dat").createNewFile();
		PeakDataDao dao = new PeakDataDao(Host.app());
		// One cache file and one analysis row give the delete something to remove in both places.
		dao.saveAnalysisData("/sdcard/a.wav");
		f.onPreferenceClick(f.findPreference("analysis_file_delete"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(0);
		assertEquals(0, cache.list().length);
		// findAnalysisFileNo answers -1 once the path has no row left.
		assertEquals(-1, dao.findAnalysisFileNo("/sdcard/a.wav"));
		// A plain file where the folder should be: nothing to list, the rows still go.
		cache.delete();
		cache.createNewFile();
		dao.saveAnalysisData("/sdcard/a.wav");
		f.onPreferenceClick(f.findPreference("analysis_file_delete"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(0);
		assertEquals(-1, dao.findAnalysisFileNo("/sdcard/a.wav"));

		Preference count = f.findPreference("auto_count");
		// An empty count is refused with false and an error dialog; a number such as 5 is
		// accepted.
		assertFalse(f.onPreferenceChange(count, ""));
		assertEquals("Something's gone wrong...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(f.onPreferenceChange(count, "5"));

		// Each choice recreates the screen in its locale.
		String[] choices = { "\ud55c\uad6d\uc5b4", "English" };
		for (String choice : choices) {
			f.onPreferenceChange(f.findPreference("lang"), choice);
			Host.run(0);
			// recreate() swaps the activity held by the shadow's controller, so the new instance
			// is read from there and must differ from the old one.
			Activity again = ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(s), "controller")).get();
			assertNotSame(s, again);
			assertEquals(choice.equals("English") ? "en" : "ko", again.getResources().getConfiguration().locale.getLanguage());
			s = (SettingActivity) again;
			// The fragment is looked up again because the recreated activity holds a restored
			// instance.
			f = (SettingFragment) s.getFragmentManager().findFragmentById(android.R.id.content);
			assertEquals(choice.equals("English") ? "Language" : "\uc5b8\uc5b4", f.findPreference("lang").getTitle().toString());
		}
	}
}
