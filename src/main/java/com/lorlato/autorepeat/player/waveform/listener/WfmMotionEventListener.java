/*
 * Touch callbacks: a boolean-returning press, drag end and release with a fling flag, and
 * positional moves.
 */
package com.lorlato.autorepeat.player.waveform.listener;

public interface WfmMotionEventListener {
	public boolean OnMotionDown();
	public void OnMotionDragEnd(boolean isFling, double position);
	public void OnMotionUpTouch(boolean isFling);
	public void onMove(double currentPositon);
}
