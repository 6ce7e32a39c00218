/*
 * Stand-in for the native BASS audio library, which is not served. Streams are decoded with
 * javax.sound.sampled into 16-bit PCM, so positions and lengths are bytes of that PCM. A decoding
 * stream is read block by block for its levels, in the library's form (see BASS_ChannelGetLevel).
 * There is no sound device: a playable channel (BASS_FX_TempoCreate) moves its position on
 * SystemClock.uptimeMillis(), scaled by its tempo and rate, stops at its length and then fires its
 * END sync once. Plugins and module music are not available here. Every call sets the code
 * BASS_ErrorGetCode returns (0 when it worked).
 */
package com.un4seen.bass;

import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class BASS {
	public static final int BASS_ACTIVE_STOPPED = 0;
	public static final int BASS_ACTIVE_PLAYING = 1;
	public static final int BASS_ACTIVE_PAUSED = 2;
	public static final int BASS_POS_BYTE = 0;
	public static final int BASS_STREAM_DECODE = 1;
	public static final int BASS_SYNC_END = 1;
	public static final int BASS_ATTRIB_CPU = 1;
	public static final int BASS_ATTRIB_EAXMIX = 2;
	public static final int BASS_ATTRIB_FREQ = 3;
	public static final int BASS_ATTRIB_MUSIC_AMPLIFY = 4;
	public static final int BASS_ATTRIB_MUSIC_BPM = 5;
	public static final int BASS_ATTRIB_MUSIC_PANSEP = 6;
	public static final int BASS_ATTRIB_MUSIC_PSCALER = 7;
	public static final int BASS_ATTRIB_MUSIC_SPEED = 8;
	public static final int BASS_ATTRIB_MUSIC_VOL_CHAN = 9;
	public static final int BASS_ATTRIB_MUSIC_VOL_GLOBAL = 10;
	public static final int BASS_ATTRIB_MUSIC_VOL_INST = 11;
	public static final int BASS_ATTRIB_NOBUFFER = 12;
	public static final int BASS_ATTRIB_PAN = 13;
	public static final int BASS_ATTRIB_SRC = 14;
	public static final int BASS_ATTRIB_VOL = 15;

	// Error codes of this stand-in.
	private static final int ERROR_HANDLE = 1, ERROR_FILEOPEN = 2, ERROR_FORMAT = 3, ERROR_NOTAVAIL = 4,
			ERROR_NOPLAY = 5;

	public static class BASS_CHANNELINFO {
		public int freq, chans, ctype;
	}

	public interface SYNCPROC {
		void SYNCPROC(int handle, int channel, int data, Object user);
	}

	private static class Channel {
		AudioInputStream in; // null for a playable channel
		int freq, chans, ctype, state, reads, source, sync;
		long length, since;
		double pos;
		float tempo, rate;
		SYNCPROC proc;
		Object user;
	}

	private static final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
	private static int lastHandle, error;

	private static Channel get(int handle) {
		Channel c = channels.get(handle);
		error = c == null ? ERROR_HANDLE : 0;
		return c;
	}

	private static int fail(int code) {
		error = code;
		return 0;
	}

	public static synchronized boolean BASS_Init(int device, int freq, int flags) {
		error = 0;
		return true;
	}

	public static synchronized boolean BASS_Free() {
		for (int handle : channels.keySet().toArray(new Integer[0]))
			BASS_StreamFree(handle);
		error = 0;
		return true;
	}

	public static synchronized int BASS_ErrorGetCode() {
		return error;
	}

	public static synchronized int BASS_PluginLoad(String file, int flags) {
		return fail(ERROR_NOTAVAIL);
	}

	/** No plugin is ever loaded, so only 0 (all plugins) is a valid handle. */
	public static synchronized boolean BASS_PluginFree(int handle) {
		error = handle == 0 ? 0 : ERROR_HANDLE;
		return handle == 0;
	}

	public static synchronized int BASS_MusicLoad(String file, long offset, long length, int flags, int freq) {
		return fail(ERROR_NOTAVAIL);
	}

	/** Every stream made here is a decoding stream of the whole file. */
	public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(new File(file));
			AudioFormat f = in.getFormat();
			Channel c = new Channel();
			c.freq = (int) f.getSampleRate();
			c.chans = f.getChannels();
			c.ctype = Arrays.asList(Encoding.PCM_SIGNED, Encoding.PCM_UNSIGNED, Encoding.PCM_FLOAT, Encoding.ULAW,
					Encoding.ALAW).indexOf(f.getEncoding()) + 1;
			c.length = in.getFrameLength() * 2 * c.chans;
			c.in = AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), 16, c.chans, true, false), in);
			return add(c);
		} catch (IOException e) {
			return fail(ERROR_FILEOPEN);
		} catch (UnsupportedAudioFileException | IllegalArgumentException e) {
			return fail(ERROR_FORMAT);
		}
	}

	private static int add(Channel c) {
		channels.put(++lastHandle, c);
		error = 0;
		return lastHandle;
	}

	static synchronized int tempoCreate(int source, int flags) {
		Channel s = get(source);
		if (s == null || s.in == null)
			return fail(ERROR_HANDLE);
		Channel c = new Channel();
		c.freq = s.freq;
		c.chans = s.chans;
		c.ctype = s.ctype;
		c.length = s.length;
		c.rate = s.freq;
		c.source = (flags & BASS_FX.BASS_FX_FREESOURCE) != 0 ? source : 0;
		return add(c);
	}

	public static synchronized boolean BASS_StreamFree(int handle) {
		Channel c = get(handle);
		if (c == null)
			return false;
		channels.remove(handle);
		try {
			if (c.in != null)
				c.in.close();
		} catch (IOException e) {
		}
		if (c.source != 0)
			BASS_StreamFree(c.source);
		error = 0;
		return true;
	}

	public static synchronized boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
		Channel c = get(handle);
		if (c == null)
			return false;
		info.freq = c.freq;
		info.chans = c.chans;
		info.ctype = c.ctype;
		return true;
	}

	public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
		Channel c = get(handle);
		return c == null ? -1 : c.length;
	}

	/**
	 * Reads the next 20 ms (freq x chans x 0.04 bytes) of a decoding stream and returns their
	 * levels: the left channel's peak (0..32768, linear) in the low 16 bits, the right channel's
	 * in the high 16 bits; a mono channel's peak stands in both, and with more channels the odd
	 * numbered ones count as left and the even numbered as right.
	 */
	public static synchronized int BASS_ChannelGetLevel(int handle) {
		Channel c = get(handle);
		if (c == null || c.in == null)
			return -1;
		int frame = 2 * c.chans;
		long end = (long) ((c.reads + 1) * ((double) c.freq * c.chans * 0.04));
		end = Math.min(c.length, end - end % frame);
		byte[] b = new byte[(int) Math.max(0, end - (long) c.pos)];
		int n = 0, left = 0, right = 0;
		try {
			for (int r = 0; n < b.length && (r = c.in.read(b, n, b.length - n)) > 0; n += r)
				;
		} catch (IOException e) {
		}
		if (n < b.length)
			c.length = end = (long) c.pos + n;
		for (int i = 0; i + 1 < n; i += 2) {
			int peak = Math.abs((short) ((b[i] & 0xff) | (b[i + 1] << 8)));
			if (i / 2 % c.chans % 2 == 0)
				left = Math.max(left, peak);
			if (c.chans == 1 || i / 2 % c.chans % 2 == 1)
				right = Math.max(right, peak);
		}
		c.pos = end;
		c.reads++;
		return right << 16 | left;
	}

	/** Brings a playing channel's position up to the clock; at the length it stops and syncs. */
	private static long position(int handle, Channel c) {
		long now = SystemClock.uptimeMillis();
		if (c.in == null && c.state == BASS_ACTIVE_PLAYING) {
			c.pos += (now - c.since) * 2.0 * c.chans * c.rate / 1000 * (1 + c.tempo / 100);
			if (c.pos >= c.length) {
				c.pos = c.length;
				c.state = BASS_ACTIVE_STOPPED;
				if (c.proc != null)
					c.proc.SYNCPROC(c.sync, handle, 0, c.user);
			}
		}
		c.since = now;
		return (long) c.pos;
	}

	public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
		Channel c = get(handle);
		return c == null ? -1 : position(handle, c);
	}

	public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
		Channel c = get(handle);
		if (c == null)
			return false;
		position(handle, c);
		c.pos = Math.min(pos, c.length);
		return true;
	}

	public static synchronized int BASS_ChannelIsActive(int handle) {
		Channel c = get(handle);
		if (c == null)
			return BASS_ACTIVE_STOPPED;
		if (c.in != null)
			return c.pos < c.length ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_STOPPED;
		position(handle, c);
		return c.state;
	}

	public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
		Channel c = get(handle);
		if (c == null)
			return false;
		position(handle, c);
		if (restart)
			c.pos = 0;
		c.state = BASS_ACTIVE_PLAYING;
		return true;
	}

	public static synchronized boolean BASS_ChannelPause(int handle) {
		Channel c = get(handle);
		if (c == null)
			return false;
		position(handle, c);
		if (c.state != BASS_ACTIVE_PLAYING)
			return fail(ERROR_NOPLAY) != 0;
		c.state = BASS_ACTIVE_PAUSED;
		return true;
	}

	public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
		Channel c = get(handle);
		return c == null ? -1 : pos / (2.0 * c.chans * c.freq);
	}

	public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
		Channel c = get(handle);
		if (c == null)
			return -1;
		long bytes = (long) (pos * 2 * c.chans * c.freq);
		return bytes - bytes % (2 * c.chans);
	}

	/** Sets the rate (FREQ, in Hz) or the tempo (BASS_FX's TEMPO, a percent change). */
	public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
		Channel c = get(handle);
		if (c == null)
			return false;
		position(handle, c);
		if (attrib == BASS_ATTRIB_FREQ)
			c.rate = value;
		else if (attrib == BASS_FX.BASS_ATTRIB_TEMPO)
			c.tempo = value;
		else
			return fail(ERROR_NOTAVAIL) != 0;
		return true;
	}

	/** A Float cannot carry a value back to the caller, so this only tells whether the channel exists. */
	public static synchronized boolean BASS_ChannelGetAttribute(int handle, int attrib, Float value) {
		return get(handle) != null;
	}

	/** Only END syncs exist here; a channel holds one, and a new one replaces it. */
	public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
		Channel c = get(handle);
		if (c == null || type != BASS_SYNC_END)
			return fail(c == null ? ERROR_HANDLE : ERROR_NOTAVAIL);
		c.proc = proc;
		c.user = user;
		return c.sync = ++lastHandle;
	}

	public static synchronized boolean BASS_ChannelRemoveSync(int handle, int sync) {
		Channel c = get(handle);
		if (c == null || c.sync != sync)
			return fail(ERROR_HANDLE) != 0;
		c.proc = null;
		c.sync = 0;
		return true;
	}
}
