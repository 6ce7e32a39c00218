/*
 * Receives the file chosen in the lyric picker dialog.
 */
package com.lorlato.autorepeat.lyrics.select.listener;

import java.io.File;

public interface OnLrcClickListener {

	//콜백 메소드
	public void onClick(File file);
}
