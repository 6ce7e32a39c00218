/*
 * Maps each of the notification's three button actions to a command string and forwards it to
 * SrvPlayer with the NOTIFI_ACTION action and a "command" extra.
 */
package com.lorlato.autorepeat.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlato.autorepeat.player.service.SrvPlayer;

/**
 * Turns the notification's buttons into commands for SrvPlayer.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String cmd;
		if (SrvPlayer.Action.NOTIFI_PLAY_PAUSE.equals(intent.getAction())) {
			cmd = "PLAY_PAUSE";
		} else if (SrvPlayer.Action.NOTIFI_AUTOLOOF.equals(intent.getAction())) {
			cmd = "AUTOLOOF";
		} else if (SrvPlayer.Action.NOTIFI_EXIT.equals(intent.getAction())) {
			cmd = "EXIT";
		} else {
			// Any other action is ignored and the service is not started.
			return;
		}
		context.startService(new Intent(context, SrvPlayer.class).setAction(SrvPlayer.Action.NOTIFI_ACTION)
				.putExtra("command", cmd));
	}
}
