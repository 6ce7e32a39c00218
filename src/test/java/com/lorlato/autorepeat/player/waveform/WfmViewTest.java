/*
 * Checks that touches on the waveForm4 view control playback according to the control_touch_screen
 * setting: a tap toggles pause, a drag seeks, and a tap with "prev_pos" returns to the section
 * start. play stores the setting, starts the player, runs until the given second and keeps the
 * view for touch, which sends events at a fixed height.
 */
package com.lorlato.autorepeat.player.waveform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.lorlato.autorepeat.Host;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.player.service.SrvPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Job 17: a tap and a drag on the main waveform control playback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WfmViewTest {
	private SrvPlayer srv;
	private WfmView view;

	/** Opens a tone file with sections at 1 s, 4 s and 7 s, plays until seconds, sets the touch setting. */
	private void play(double seconds, String touch) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("control_touch_screen", touch)
				.commit();
		srv = Host.setUp();
		File wav = Host.toneWav(new File(Host.app().getCacheDir(), "tone.wav"), 2, 2, 2);
		Activity player = Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(wav), "audio/*"));
		// Polls at most 200 × 50 ms, which also caps the wait at 10 s.
		for (int i = 0; i < 200 && srv.getSeconds() < seconds; i++) {
			Host.run(50);
		}
		assertTrue(srv.isActive());
		view = player.findViewById(R.id.waveForm4);
	}

	private void touch(int action, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
	}

	private void tap() {
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_UP, 100);
	}

	@Test
	public void tapPausesAndResumesAndDragSeeks() throws Exception {
		play(0.5, "play_stop");
		tap();
		assertFalse(srv.isActive());
		tap();
		assertTrue(srv.isActive());
		// The play position is at the middle column; one column of the main graph is 20 ms.
		double before = srv.getSeconds();
		float mid = view.getWidth() / 2f;
		touch(MotionEvent.ACTION_DOWN, mid);
		// Playback pauses while the drag moves and resumes on release. 150 px at mdpi is 150
		// columns of 20 ms, which gives the 3 s jump asserted.
		touch(MotionEvent.ACTION_MOVE, mid + 70);
		touch(MotionEvent.ACTION_MOVE, mid + 150);
		assertFalse(srv.isActive());
		touch(MotionEvent.ACTION_UP, mid + 150);
		assertEquals(before + 3, srv.getSeconds(), 0.2);
		assertTrue(srv.isActive());
	}

	@Test
	public void tapGoesBackToSectionStartByTheSetting() throws Exception {
		// At 1.8 s playback is inside the section that starts at 1 s, so the "prev_pos" tap
		// returns to 1 s and keeps playing.
		play(1.8, "prev_pos");
		tap();
		assertEquals(1, srv.getSeconds(), 0.05);
		assertTrue(srv.isActive());
	}
}
