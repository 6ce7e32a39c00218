package com.lorlato.autorepeat.analysis.handle;

import android.os.Handler;
import android.os.Message;

import com.lorlato.autorepeat.analysis.handle.receive.LevelExtractMsgReceiver;

/**
 * Runs on the thread that creates it and hands each message from LevelExtracter to its receiver.
 */
public class LevelExtractHandler extends Handler {
	private LevelExtractMsgReceiver receiver;

	public LevelExtractHandler(LevelExtractMsgReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void handleMessage(Message msg) {
		receiver.levelExtracterMessage(msg);
	}
}
