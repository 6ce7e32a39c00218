/*
 * Stand-in for the BASS_FX add-on of the native BASS library, which is not served: the tempo
 * channel here is BASS's clock-driven playable channel over a decoding stream (see BASS).
 */
package com.un4seen.bass;

public class BASS_FX {
	public static final int BASS_ATTRIB_TEMPO = 0x100;
	public static final int BASS_FX_FREESOURCE = 1;

	public static int BASS_FX_TempoCreate(int chan, int flags) {
		return BASS.tempoCreate(chan, flags);
	}
}
