/*
 * Single no-argument callback that implementers receive to react to rendering.
 */
package com.lorlato.autorepeat.player.waveform.listener;

public interface RenderingListener {
	public void onRendering();
}
