/*
 * Single no-argument callback that implementers receive when a surface change is signalled.
 */
package com.lorlato.autorepeat.player.waveform.listener;

public interface SurfaceChangedListener {
	
	public void onSurfaceChanged();
}
