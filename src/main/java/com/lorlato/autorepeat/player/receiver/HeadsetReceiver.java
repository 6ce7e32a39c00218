/*
 * Maps two broadcasts to SrvPlayer commands. The audio-becoming-noisy broadcast becomes "unplug",
 * and a media-button key becomes one of six command strings. Each command reaches the player by
 * starting SrvPlayer with the HEADSET_ACTION action and a "command" extra.
 */
package com.lorlato.autorepeat.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.lorlato.autorepeat.player.service.SrvPlayer;

/**
 * Turns an unplugged headset and the media buttons into commands for SrvPlayer. A key acts once,
 * when it is pressed down.
 */
public class HeadsetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String cmd = null;
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			cmd = "unplug";
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Acting only on ACTION_DOWN keeps one press from sending its command again on key-up.
			// An intent carrying no key event is dropped here as well.
			if (key == null || key.getAction() != KeyEvent.ACTION_DOWN) {
				return;
			}
			// Any key code outside these six leaves cmd null, so nothing is sent.
			switch (key.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
				cmd = "hockKey";
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				cmd = "playPauseKey";
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				cmd = "nextKey";
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				cmd = "prevKey";
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				cmd = "play";
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				cmd = "pause";
				break;
			}
		}
		// cmd is still null for other actions and unlisted keys. startService also starts
		// SrvPlayer when it is not running.
		if (cmd != null) {
			context.startService(new Intent(context, SrvPlayer.class).setAction(SrvPlayer.Action.HEADSET_ACTION)
					.putExtra("command", cmd));
		}
	}
}
