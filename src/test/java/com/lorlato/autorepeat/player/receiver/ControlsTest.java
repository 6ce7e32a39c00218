/*
 * Checks that controls outside the screen drive playback: the notification's play/pause, auto
 * repeat and exit buttons, the becoming-noisy broadcast, the headset button with the chosen
 * action, and a ringing call. play stores the headset settings, starts a fresh service and player,
 * then waits until playback is active. Notification buttons are clicked on views rebuilt from the
 * current notification. Headset presses are sent as media-button broadcasts.
 */
package com.lorlato.autorepeat.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorlato.autorepeat.Host;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.analysis.data.peak.PeakData;
import com.lorlato.autorepeat.analysis.data.peak.PeakDataList;
import com.lorlato.autorepeat.player.service.SrvPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Job 25: the notification's buttons, the headset and a ringing call control playback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ControlsTest {
	private SrvPlayer srv;
	private Activity player;

	/** Opens a tone file with three 2 s sections (starting at 1 s, 4 s and 7 s) and lets it play. */
	private void play(boolean headset, String process) throws Exception {
		// headset_ok_cb enables the headset button, and headset_select_list picks its action:
		// "none", "nextpos" or "prevpos" here.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("headset_ok_cb", headset)
				.putString("headset_select_list", process).commit();
		srv = Host.setUp();
		File wav = Host.toneWav(new File(Host.app().getCacheDir(), "tone.wav"), 2, 2, 2);
		player = Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(wav), "audio/*"));
		// Waits up to 100 × 100 ms for playback to start, and fails if it does not.
		for (int i = 0; i < 100 && !srv.isActive(); i++) {
			Host.run(100);
		}
		assertTrue(srv.isActive());
	}

	/** A button of the notification as it is shown now. */
	private View notificationButton(int id) {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Inflates the notification with id 1 into a new FrameLayout each time, so the views
		// reflect its latest state and can be clicked.
		return shadowOf(nm).getNotification(1).contentView.apply(Host.app(), new FrameLayout(Host.app()))
				.findViewById(id);
	}

	private void click(int id) {
		notificationButton(id).performClick();
		Host.run(100);
	}

	private int icon(ImageView view) {
		// Returns the resource id the drawable was loaded from, so icons are compared by resource.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void notificationPlayPausePausesAndResumes() throws Exception {
		play(false, "none");
		click(R.id.notifi_play_pause);
		assertFalse(srv.isActive());
		click(R.id.notifi_play_pause);
		assertTrue(srv.isActive());
	}

	@Test
	public void notificationAutoRepeatToggles() throws Exception {
		play(false, "none");
		click(R.id.notifi_autoloof);
		// After a toggle, the notification icon and the screen's auto_loof button must show the
		// same state.
		assertEquals(R.drawable.auto_repeat_ing, icon((ImageView) notificationButton(R.id.notifi_autoloof)));
		assertEquals(R.drawable.auto_repeat_ing, icon((ImageButton) player.findViewById(R.id.auto_loof)));
		click(R.id.notifi_autoloof);
		assertEquals(R.drawable.auto_repeat, icon((ImageView) notificationButton(R.id.notifi_autoloof)));
		assertEquals(R.drawable.auto_repeat, icon((ImageButton) player.findViewById(R.id.auto_loof)));
	}

	@Test
	public void notificationExitStopsAndCloses() throws Exception {
		play(false, "none");
		click(R.id.notifi_exit);
		assertFalse(srv.isActive());
		assertTrue(player.isDestroyed());
		assertTrue(Host.serviceDestroyed());
	}

	@Test
	public void becomingNoisyPauses() throws Exception {
		play(false, "none");
		// The broadcast alone, with no key or screen input, must pause playback.
		Host.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		Host.run(100);
		assertFalse(srv.isActive());
	}

	/** Presses and releases the headset button: the press alone acts. */
	private void hook() {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
					new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
		}
		Host.run(100);
	}

	/** Plays until pos is past the given position, presses the button and returns the new position. */
	private double hookAfter(int pos) {
		// Waits at most 10 s; if the position is never reached, the button is pressed anyway and
		// the range check fails.
		for (int i = 0; i < 100 && srv.getCurPos() < pos; i++) {
			Host.run(100);
		}
		hook();
		return srv.getCurPos();
	}

	@Test
	public void headsetButtonMovesToNextSection() throws Exception {
		play(true, "nextpos");
		PeakData second = PeakDataList.getInstance().get(1);
		// Pressed 10 units into section 0, "nextpos" must land at section 1's start. The extra 25
		// units allow for playback after the jump.
		double pos = hookAfter(PeakDataList.getInstance().get(0).getStartPos() + 10);
		assertTrue(pos >= second.getStartPos() && pos < second.getStartPos() + 25);
	}

	@Test
	public void headsetButtonMovesBackToSectionStart() throws Exception {
		play(true, "prevpos");
		PeakData second = PeakDataList.getInstance().get(1);
		// Pressed 40 units into section 1, "prevpos" must return to that section's start rather
		// than to section 0.
		double pos = hookAfter(second.getStartPos() + 40);
		assertTrue(pos >= second.getStartPos() && pos < second.getStartPos() + 25);
	}

	@Test
	public void ringingCallPauses() throws Exception {
		play(false, "none");
		TelephonyManager tm = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadowed call state only reaches the app through simulated time, so the loop is run
		// before checking for the pause.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.run(100);
		assertFalse(srv.isActive());
	}
}
