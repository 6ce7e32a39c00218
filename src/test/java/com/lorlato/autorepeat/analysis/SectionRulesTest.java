/*
 * Checks the audio analysis in three ways. It checks PeakDataList's section lookups directly, and
 * the level extractor's sectioning rule on WAVs built from square waves. It also checks that
 * PeakDataDao's cache gives each path one number. analyse runs the extractor on the calling thread
 * and reads the result back from the handler message after idling the main looper.
 */
package com.lorlato.autorepeat.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlato.autorepeat.Host;
import com.lorlato.autorepeat.analysis.data.DecibelList;
import com.lorlato.autorepeat.analysis.data.peak.PeakDataList;
import com.lorlato.autorepeat.analysis.handle.LevelExtractHandler;
import com.lorlato.autorepeat.db.PeakDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class SectionRulesTest {

	@Test
	public void peakDataListLooksUpSections() {
		PeakDataList list = new PeakDataList();
		// An empty list treats every position as a peak section.
		assertTrue(list.isPeakSection(5));
		list.add(10, 20);
		// With a single section, a position past it finds no start; once later sections exist, the
		// same query gives 10.
		assertEquals(-1, list.getThisStartPos(25));
		list.add(30, 40);
		list.add(50, 60);
		assertTrue(list.isPeakSection(10));
		assertFalse(list.isPeakSection(20));
		assertEquals(10, list.getThisStartPos(25));
		assertEquals(30, list.getNextStartPos(25));
		assertEquals(10, list.getPrevStartPos(35));
		// 25 lies in the first section, so it has no earlier start.
		assertEquals(-1, list.getPrevStartPos(25));
		assertEquals(-1, list.getThisStartPos(5));
		assertEquals(10, list.getNextStartPos(5));
		assertEquals(50, list.getThisStartPos(70));
		assertEquals(-1, list.getNextStartPos(70));
	}

	/** Square waves of the given amplitude and length in ms, 8 kHz mono. */
	private static File wav(int... ampMs) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int s = 0; s < ampMs.length; s += 2) {
			// Eight samples per ms at 8 kHz, alternating between +amp and -amp; an amp of 0 gives
			// silence, and (0, 1000) gives 8000 zero samples.
			for (int i = 0; i < ampMs[s + 1] * 8; i++) {
				int v = i % 2 == 0 ? ampMs[s] : -ampMs[s];
				// write keeps the low 8 bits, so the two writes store the sample little-endian.
				out.write(v);
				out.write(v >> 8);
			}
		}
		byte[] data = out.toByteArray();
		File file = new File(Host.app().getCacheDir(), "rules.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(8000, 16, 1, true, false),
				data.length / 2), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** Analyses f without the cache and returns the handler's what. */
	private static int analyse(File f) {
		// A one-element array lets the lambda record the message's what; the result stays 0 if no
		// message arrives.
		int[] what = new int[1];
		LevelExtracter extracter = new LevelExtracter(Host.app(), f.getPath(), new LevelExtractHandler(m -> what[0] = m.what));
		extracter.setSaveAnalysisData(false);
		extracter.run();
		// The handler's message is only delivered when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		return what[0];
	}

	@Test
	public void aSectionIsALoudRunLongerThanTheGapClosedByTenQuietReads() throws Exception {
		// In 20 ms reads: a 5-read burst (too short), a loud run split by a 5-read dip (one
		// section, reads 105..150), a run just under the level (a peak of 549, not loud), a run
		// still open at the end.
		assertEquals(1, analyse(wav(0, 1000, 20000, 100, 0, 1000, 20000, 400, 0, 100, 20000, 400, 0, 1000, 549, 400,
				0, 1000, 20000, 500)));
		// The parts last 5900 ms in all, and 5900 / 20 gives 295 reads.
		assertEquals(295, DecibelList.getInstance().size());
		assertEquals(1, PeakDataList.getInstance().size());
		// 1000, 100 and 1000 ms come before the run, 2100 ms or 105 reads. Then 400 + 100 + 400
		// ms, 45 reads, bring the end to 150.
		assertEquals(105, PeakDataList.getInstance().get(0).getStartPos());
		assertEquals(150, PeakDataList.getInstance().get(0).getEndPos());

		// A quiet recording (peaks of 2000, about -24 dBFS): three 1.5 s bursts are three sections.
		assertEquals(1, analyse(wav(0, 1000, 2000, 1500, 0, 1000, 2000, 1500, 0, 1000, 2000, 1500, 0, 1000)));
		assertEquals(3, PeakDataList.getInstance().size());
		for (int i = 0; i < 3; i++) {
			// Each burst and its following silence take 2500 ms, or 125 reads; each section covers
			// the 75 reads of its 1.5 s burst, after the 50 leading silent reads.
			assertEquals(50 + 125 * i, PeakDataList.getInstance().get(i).getStartPos());
			assertEquals(125 + 125 * i, PeakDataList.getInstance().get(i).getEndPos());
		}
	}

	@Test
	public void theCacheNumbersEachPathOnce() {
		PeakDataDao dao = new PeakDataDao(Host.app());
		int a = dao.saveAnalysisData("/m/a.wav");
		// A path with an apostrophe is expected to be stored and found like any other.
		int b = dao.saveAnalysisData("/m/it's.wav");
		assertNotEquals(-1, a);
		assertNotEquals(a, b);
		// Saving a path already numbered returns -1 and leaves its first number.
		assertEquals(-1, dao.saveAnalysisData("/m/a.wav"));
		assertEquals(a, dao.findAnalysisFileNo("/m/a.wav"));
		assertEquals(b, dao.findAnalysisFileNo("/m/it's.wav"));
		assertEquals(-1, dao.findAnalysisFileNo("/m/b.wav"));
		dao.close();
	}
}
