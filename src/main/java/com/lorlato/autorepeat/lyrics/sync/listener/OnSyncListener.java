package com.lorlato.autorepeat.lyrics.sync.listener;

/**
 * Links the lyrics to the player: the lyrics read the playback time and ask the player to seek.
 */
public interface OnSyncListener {

	// Current playback time in ms.
	public long getTime();

	// Asks the player to go to the given time in ms.
	public void requestTimeSync(long ms);
}
