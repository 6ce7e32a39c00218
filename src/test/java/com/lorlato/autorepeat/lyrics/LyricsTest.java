/*
 * Checks that a lyric or script file stored beside a WAV fills the player's lyric list, and that
 * this list follows playback, seeks on tap and survives being hidden. It also checks that an LRC
 * picked from the search dialog replaces a TXT script, how LrcBuilder parses tags, and how
 * CharsetDetector picks an encoding. The helpers share the external Music folder and the player
 * field that open sets. write puts bytes there, open starts the player and waits for the list,
 * items flattens an adapter into a string, and row finds a laid-out row.
 */
package com.lorlato.autorepeat.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlato.autorepeat.Host;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.lyrics.builder.LrcBuilder;
import com.lorlato.autorepeat.lyrics.model.ILyric;
import com.lorlato.autorepeat.lyrics.model.LrcRowVo;
import com.lorlato.autorepeat.player.PlayControllerActivity;
import com.lorlato.autorepeat.player.service.SrvPlayer;
import com.lorlato.autorepeat.util.CharsetDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LyricsTest {
	/**
	 * The external Music folder; each test calls mkdirs on it before writing files, and open also
	 * creates the WAV here.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "Music");
	private SrvPlayer player;

	private File write(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	// Opens the WAV in the player and waits until its lyric list is filled.
	private ListView open(String wav) throws Exception {
		// The four 1.5 s bursts give the lyric timestamps up to 8.5 s real playback time to reach.
		File f = Host.toneWav(new File(dir, wav), 1.5, 1.5, 1.5, 1.5);
		player = Host.setUp();
		PlayControllerActivity a = Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "audio/*"));
		ListView lv = (ListView) a.findViewById(R.id.lyric_listview);
		// Polls at most 50 times 200 ms, about 10 s, because the list is filled after the player
		// loads the file.
		for (int i = 0; i < 50 && (lv.getAdapter() == null || lv.getAdapter().isEmpty()); i++) {
			Host.run(200);
		}
		return lv;
	}

	/**
	 * Joins each item's text with a trailing comma, for example "Intro,First,"; picker rows are
	 * FileVo and lyric rows are ILyric.
	 */
	private String items(ListView lv) {
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			s += (o instanceof FileVo ? ((FileVo) o).getName() : ((ILyric) o).getText()) + ",";
		}
		return s;
	}

	/**
	 * Only rows currently laid out are searched. With a null text, the row drawn in red is
	 * returned, which these tests treat as the current line. Returns null when nothing matches.
	 */
	private TextView row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.main_tv);
			if (text == null ? tv.getCurrentTextColor() == Color.RED : text.contentEquals(tv.getText())) {
				return tv;
			}
		}
		return null;
	}

	@Test
	public void lrcRowsFollowPlaybackSeekOnTapAndHide() throws Exception {
		dir.mkdirs();
		// The [ar:Tester] tag line has no timed text, so only five rows are expected.
		write("song.lrc", "[ar:Tester]\n[00:00.00]Intro\n[00:01.00]First\n[00:03.50]Second\n[00:06.00]Third\n[00:08.50]Fourth\n".getBytes("UTF-8"));
		ListView lv = open("song.wav");
		PlayControllerActivity a = (PlayControllerActivity) lv.getContext();
		assertEquals("Intro,First,Second,Third,Fourth,", items(lv));

		View second = row(lv, "Second");
		second.performClick();
		// The tapped row's 00:03.50 stamp must put playback inside the window this assertion
		// accepts.
		assertTrue(player.getSeconds() >= 3.6 && player.getSeconds() < 5);
		Host.run(600);
		assertEquals("Second", row(lv, null).getText().toString());
		// Waits up to 100 × 100 ms for playback to pass Fourth's 8.5 s stamp.
		for (int i = 0; i < 100 && player.getSeconds() < 8.8; i++) {
			Host.run(100);
		}
		Host.run(300);
		assertEquals("Fourth", row(lv, null).getText().toString());

		View lrcView = a.findViewById(R.id.lrcView);
		// show_text toggles lrcView between GONE and VISIBLE; the rows are checked again after
		// showing it.
		a.findViewById(R.id.show_text).performClick();
		assertEquals(View.GONE, lrcView.getVisibility());
		a.findViewById(R.id.show_text).performClick();
		Host.run(100);
		assertEquals(View.VISIBLE, lrcView.getVisibility());
		assertEquals("Intro,First,Second,Third,Fourth,", items(lv));
	}

	@Test
	public void txtScriptShowsAndPickedLrcReplacesIt() throws Exception {
		dir.mkdirs();
		// The empty line between the two sentences gives no row.
		write("talk.txt", "Hello there\n\nHow are you\n".getBytes("UTF-8"));
		// Written as windows-1253, so this file only shows correctly if its encoding is detected.
		write("greek.lrc", "[00:01.00]Καλημέρα κόσμε\n".getBytes("windows-1253"));
		ListView lv = open("talk.wav");
		assertEquals("Hello there,How are you,", items(lv));
		assertEquals("Hello there", row(lv, "Hello there").getText().toString());
		Host.run(1500);
		// Script rows have no times, so none turns red while the file plays.
		assertNull(row(lv, null));

		((View) lv.getParent()).findViewById(R.id.btn_search).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		ListView files = (ListView) dlg.findViewById(R.id.list_filelist);
		// The picker starts with ".." and lists only the text files, so position 1 is greek.lrc.
		assertEquals("..,greek.lrc,talk.txt,", items(files));
		files.performItemClick(null, 1, 0);
		assertFalse(dlg.isShowing());
		assertEquals("Καλημέρα κόσμε,", items(lv));
	}

	@Test
	public void lrcBuilderParsing() {
		LrcBuilder b = new LrcBuilder();
		assertNull(b.getLrcRows(null));
		assertNull(b.getLrcRows(""));
		// Expected: the [ti:] line and the untagged line are dropped. Two tags on one line give
		// two rows with trimmed text. Rows are sorted by time. Fractions count as parts of a
		// second: .5 and .50 both give 500 ms, and [01:02] gives 62000 ms.
		List<LrcRowVo> rows = b.getLrcRows("[ti:Song]\r\n[01:02]last\r\n[00:03.50][00:01.5] both \r\nno tag\r\n[00:00.123]first\r\n");
		assertEquals(4, rows.size());
		long[] times = {123, 1500, 3500, 62000};
		String[] texts = {"first", "both", "both", "last"};
		for (int i = 0; i < 4; i++) {
			assertEquals(times[i], rows.get(i).time);
			assertEquals(texts[i], rows.get(i).content);
		}
		// strTime keeps the stamp as written, without padding it to two decimals.
		assertEquals("00:01.5", rows.get(1).strTime);
	}

	@Test
	public void charsetDetectorTakesFirstThatDecodes() throws Exception {
		dir.mkdirs();
		String[] sets = {"UTF-8", "windows-1253", "ISO-8859-7"};
		CharsetDetector cd = new CharsetDetector();
		// The charsets are tried in order, so ASCII bytes already decode as the first, UTF-8; the
		// Greek bytes are invalid UTF-8 and fall through to windows-1253.
		assertEquals("UTF-8", cd.detectCharset(write("a.lrc", "plain".getBytes("UTF-8")).getPath(), sets).name());
		assertEquals("windows-1253", cd.detectCharset(write("b.lrc", "ΑΒΓ".getBytes("windows-1253")).getPath(), sets).name());
		// 0xD2 is in none of them, after a valid start
		assertNull(cd.detectCharset(write("c.lrc", new byte[] {'a', (byte) 0xD2}).getPath(), sets));
	}
}
