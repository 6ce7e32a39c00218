package com.lorlato.autorepeat.analysis.handle.receive;

import android.os.Message;

/**
 * Receives LevelExtracter's result message on the thread of its LevelExtractHandler.
 */
public interface LevelExtractMsgReceiver {
	public void levelExtracterMessage(Message msg);
}
