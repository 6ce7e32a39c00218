/*
 * Callback for a clicked lyric row, given the item and its position.
 */
package com.lorlato.autorepeat.lyrics.listener;

public interface OnLrcRowClickListener<T> {
	public void onClick(T obj,int row);
}
