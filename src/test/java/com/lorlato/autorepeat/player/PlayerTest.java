/*
 * Drives PlayControllerActivity and the SrvPlayer service through Robolectric. It covers opening a
 * file, its analysis into sections held by the PeakDataList singleton, reuse of the cached
 * analysis, HTTP download, decode failure, pause and seek, moves between sections and auto repeat,
 * a user-marked repeat, speed, what happens at the end of a file, bookmarks, the drawer and exit.
 * Each test gets a service from Host.setUp and opens a generated tone file with open, which then
 * lets simulated time run so analysis and playback can start.
 */
package com.lorlato.autorepeat.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorlato.autorepeat.Host;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.analysis.data.peak.PeakDataList;
import com.lorlato.autorepeat.common.list.model.BookmarkVo;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.db.BookmarkDao;
import com.lorlato.autorepeat.db.PeakDataDao;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.player.service.SrvPlayer;
import com.lorlato.autorepeat.util.HooniUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PlayerTest {
	private SrvPlayer srv;
	private PlayControllerActivity act;

	@Before
	public void setUp() {
		srv = Host.setUp();
		// Clears the user held by the shared PeakDataList singleton so it does not carry over
		// between tests.
		PeakDataList.setUser(null);
	}

	@After
	public void tearDown() {
		// The exit test has already destroyed the service, so it is destroyed here only if it is
		// still alive.
		if (!Host.serviceDestroyed())
			srv.onDestroy();
	}

	/**
	 * Each burst value becomes one section of sound; three bursts lead to three PeakDataList
	 * entries in the first test.
	 */
	private static File wav(String name, double... bursts) throws Exception {
		return Host.toneWav(new File(Environment.getExternalStorageDirectory(), name), bursts);
	}

	private void open(Uri uri) {
		act = Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/*"));
		// One second of simulated time lets the analysis finish and playback start before the
		// assertions.
		Host.run(1000);
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private void click(int id, int times) {
		for (int i = 0; i < times; i++)
			act.findViewById(id).performClick();
	}

	private static void currentPlaylist(File... files) {
		PlaylistDao dao = new PlaylistDao(Host.app());
		// Adds the files to the current playlist and marks the first one as playing, so the
		// end-of-file and drawer tests have a next entry.
		dao.insertFileToCurPlayList(Arrays.stream(files).map(f -> new FileVo(f.getPath(), FileVo.MUSIC)).toList());
		dao.checkPlay(dao.findInCurPlaylist(files[0].getPath()));
		dao.close();
	}

	@Test
	public void opensAnalysesPlaysAndReadsTheCacheNextTime() throws Exception {
		File f = wav("a.wav", 1, 1, 1);
		open(Uri.fromFile(f));
		// The analysis showed a ProgressDialog, and by now it must be dismissed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("a.wav", text(R.id.tv_filename));
		assertEquals("00:07", text(R.id.maxdurationTV));
		assertEquals(3, PeakDataList.getInstance().size());
		double at = srv.getSeconds();
		Host.run(1000);
		// While playing, one second of simulated time advances the position by about one second.
		assertEquals(at + 1, srv.getSeconds(), 0.1);

		// The file now holds one burst, yet reopening still shows three sections, so the analysis
		// is read from the cache for that path rather than decoded again.
		wav("a.wav", 1);
		act.onFileOpen(f.getPath(), "a.wav");
		Host.run(500);
		assertEquals(3, PeakDataList.getInstance().size());
		assertTrue(srv.isActive());

		// An unreadable cache is decoded again.
		for (File data : new File(HooniUtils.getFolderPath(act, "temporary/level_datas", true)).listFiles())
			Files.write(data.toPath(), "broken".getBytes());
		act.onFileOpen(f.getPath(), "a.wav");
		Host.run(500);
		assertEquals(1, PeakDataList.getInstance().size());

		// A second open before the first one's result: the second file plays, and no wait stays.
		File c = wav("c.wav", 1, 1);
		// The second open arrives before the first one's result. The test requires that c.wav wins
		// and that no dialog is left showing.
		act.onFileOpen(f.getPath(), "a.wav");
		act.onFileOpen(c.getPath(), "c.wav");
		Host.run(1000);
		assertEquals("c.wav", text(R.id.tv_filename));
		assertEquals(2, PeakDataList.getInstance().size());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
	}

	@Test
	public void downloadsAnHttpUrlUnderAFreeNameAndPlaysIt() throws Exception {
		byte[] data = Files.readAllBytes(wav("src.wav", 1).toPath());
		// Binding port 80 on loopback lets the URL carry no port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, data.length);
			x.getResponseBody().write(data);
			x.close();
		});
		server.start();
		try {
			File dir = new File(HooniUtils.getFolderPath(Host.app(), "downloads", true));
			// With t.wav already present, the download must choose the free name t(1).wav.
			new File(dir, "t.wav").createNewFile();
			open(Uri.parse("http://127.0.0.1/t.wav"));
			Host.run(500);
			assertEquals("t(1).wav", text(R.id.tv_filename));
			// The saved file must have exactly as many bytes as the server sent.
			assertEquals(data.length, new File(dir, "t(1).wav").length());
			assertTrue(srv.isActive());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aFileThatCannotBeDecodedEndsInTheOpenFailureText() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "text.wav");
		Files.write(f.toPath(), "not a sound".getBytes());
		open(Uri.fromFile(f));
		assertEquals(act.getString(R.string.open_fail), text(R.id.tv_filename));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Nothing is cached for it, so it decodes once it holds sound.
		assertEquals(-1, new PeakDataDao(act).findAnalysisFileNo(f.getPath()));
		// The same path now holds two bursts, and opening it again must decode it into two
		// sections.
		wav("text.wav", 1, 1);
		open(Uri.fromFile(f));
		assertEquals("text.wav", text(R.id.tv_filename));
		assertEquals(2, PeakDataList.getInstance().size());
	}

	@Test
	public void playPauseAndTheSeekBar() throws Exception {
		open(Uri.fromFile(wav("p.wav", 2)));
		click(R.id.PlayOrPause, 1);
		double at = srv.getSeconds();
		Host.run(400);
		// While paused, the position must not move at all, so the delta is 0.
		assertEquals(at, srv.getSeconds(), 0);
		click(R.id.PlayOrPause, 1);
		assertTrue(srv.isActive());

		SeekBar bar = (SeekBar) act.findViewById(R.id.position);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// Starting a drag pauses playback; releasing after a change to half the bar resumes it at
		// 2.0 s of this file.
		drag.onStartTrackingTouch(bar);
		assertFalse(srv.isActive());
		drag.onProgressChanged(bar, bar.getMax() / 2, true);
		drag.onStopTrackingTouch(bar);
		assertTrue(srv.isActive());
		assertEquals(2.0, srv.getSeconds(), 0.01);
	}

	@Test
	public void sectionsMoveAndAutoRepeatCountsItsRepeats() throws Exception {
		// Turns on counted auto repeat with a count of 2. The value is stored as a string, as a
		// list preference would hold it.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("check_auto_count", true)
				.putString("auto_count", "2").commit();
		open(Uri.fromFile(wav("s.wav", 1, 1, 1)));
		PeakDataList sections = PeakDataList.getInstance();
		int one = sections.get(1).getStartPos(), two = sections.get(2).getStartPos();
		// Moves 35 position units into section 1; go_this goes back to that section's start and
		// go_next jumps to section 2's start.
		srv.seekTo(one + 35);
		click(R.id.go_this, 1);
		assertEquals(one, srv.getCurPos(), 0);
		click(R.id.go_next, 1);
		assertEquals(two, srv.getCurPos(), 0);

		// Leaving section 0 once jumps back to its start; the second time moves on to section 1.
		srv.seekTo(sections.get(0).getEndPos() - 10);
		click(R.id.auto_loof, 1);
		int backs = 0;
		double last = srv.getCurPos();
		for (int i = 0; i < 60 && srv.getCurPos() < one; i++, last = srv.getCurPos()) {
			Host.run(100);
			if (srv.getCurPos() < last - 5)
				backs++;
		}
		assertEquals(1, backs);
		assertTrue(srv.getCurPos() < sections.get(1).getEndPos());
	}

	@Test
	public void userRepeatKeepsPlaybackBetweenItsMarks() throws Exception {
		open(Uri.fromFile(wav("ab.wav", 3)));
		srv.seekTo(100);
		click(R.id.user_replay, 1);
		srv.seekTo(60);
		click(R.id.user_replay, 1);
		// A mark placed before the first mark draws the range-error toast.
		assertEquals(act.getString(R.string.user_peak_range_error), ShadowToast.getTextOfLatestToast());
		srv.seekTo(90);
		click(R.id.user_replay, 1);
		double min = 1e9, max = 0;
		for (int i = 0; i < 20; i++) {
			Host.run(100);
			min = Math.min(min, srv.getCurPos());
			max = Math.max(max, srv.getCurPos());
		}
		// Playback is sampled for 2 s and must stay within the bounds asserted here, set by the
		// marks at 60 and 90 and the earlier one at 100.
		assertTrue(min >= 60 && min < 70 && max < 105);
		click(R.id.user_replay, 1);
		// A further press clears the user repeat, and getUserPeak reads 0.
		assertEquals(0, srv.getUserPeak());
	}

	@Test
	public void speedStepsChangeHowFastThePositionRuns() throws Exception {
		open(Uri.fromFile(wav("v.wav", 5)));
		// Six steps up give 1.5 and ten steps down give 0.5, one tenth per step: 1.0 + 6 × 0.1 and
		// 1.5 − 10 × 0.1.
		click(R.id.speedPlus, 6);
		assertEquals("1.5", text(R.id.speed1));
		double at = srv.getSeconds();
		Host.run(1000);
		assertEquals(1.5, srv.getSeconds() - at, 0.05);
		click(R.id.speedMinus, 10);
		assertEquals("0.5", text(R.id.speed1));
		at = srv.getSeconds();
		Host.run(1000);
		assertEquals(0.5, srv.getSeconds() - at, 0.05);
		// Back at 1.0 from a speed made with a lower rate.
		srv.setSpeed(0.5);
		srv.setSpeed(1.0);
		at = srv.getSeconds();
		Host.run(1000);
		assertEquals(1.0, srv.getSeconds() - at, 0.05);
	}

	@Test
	public void atTheEndTheNextFileOpensOrTheSameAgainWithOneTrackRepeat() throws Exception {
		File a = wav("a.wav", 1), b = wav("b.wav", 1);
		currentPlaylist(a, b);
		open(Uri.fromFile(a));
		// Seeks close to the end so the file finishes during the wait; the next playlist entry
		// must then open and play.
		srv.seekTo(0.95);
		Host.run(1500);
		assertEquals("b.wav", text(R.id.tv_filename));
		assertTrue(srv.isActive());

		// One press sets repeat-one, as the toast confirms, so the end of b.wav restarts b.wav
		// below 1 s.
		click(R.id.repeat_mode, 1);
		assertEquals(act.getString(R.string.repeat_one), ShadowToast.getTextOfLatestToast());
		srv.seekTo(0.95);
		Host.run(1000);
		assertEquals("b.wav", text(R.id.tv_filename));
		assertTrue(srv.isActive() && srv.getSeconds() < 1);
	}

	@Test
	public void aBookmarkKeepsThePositionShown() throws Exception {
		File f = wav("k.wav", 3);
		open(Uri.fromFile(f));
		Host.run(1200);
		click(R.id.bookmark, 1);
		BookmarkVo mark = new BookmarkDao(act).getBookmarkItemList(f.getPath()).get(0);
		// The bookmark stores the current position cut to an int, plus the time text shown on
		// screen; the same text is toasted.
		assertEquals((int) srv.getCurPos(), mark.getPosition());
		assertEquals(text(R.id.curdurationTV), mark.getTime());
		assertEquals(mark.getTime(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDrawerRowOpensThatFile() throws Exception {
		File a = wav("a.wav", 1), b = wav("b.wav", 1);
		currentPlaylist(a, b);
		open(Uri.fromFile(a));
		ListView drawer = (ListView) act.findViewById(R.id.left_drawer);
		// Item 1 of the drawer is the second playlist entry, b.wav.
		drawer.performItemClick(null, 1, 1);
		Host.run(1000);
		assertEquals("b.wav", text(R.id.tv_filename));
		assertTrue(srv.isActive());
	}

	@Test
	public void exitStopsPlaybackTheServiceAndTheScreen() throws Exception {
		open(Uri.fromFile(wav("x.wav", 1)));
		click(R.id.btn_exit, 1);
		Host.run(100);
		// Exit must destroy the activity and the service and leave playback stopped.
		assertTrue(act.isDestroyed());
		assertTrue(Host.serviceDestroyed());
		assertFalse(srv.isActive());

		// A screen closed before its service connects.
		Robolectric.buildActivity(PlayControllerActivity.class).create().destroy();
	}
}
