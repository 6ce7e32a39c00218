/*
 * Runs audio level analysis on a worker thread and reports the result to a LevelExtractHandler.
 * With caching off, run decodes the file through BASS. With caching on, run asks PeakDataDao for a
 * cache number, then either decodes and saves or reads a serialized PeakDataList and DecibelList
 * from the file with that number. Decoding fills the shared DecibelList and PeakDataList
 * singletons, so results are read through their getInstance methods after the message arrives.
 */
package com.lorlato.autorepeat.analysis;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.un4seen.bass.BASS;
import com.lorlato.autorepeat.analysis.data.DecibelList;
import com.lorlato.autorepeat.analysis.data.peak.PeakDataList;
import com.lorlato.autorepeat.analysis.handle.LevelExtractHandler;
import com.lorlato.autorepeat.db.PeakDataDao;
import com.lorlato.autorepeat.util.HooniUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LevelExtracter extends Thread {



	/**
	 * Used twice: as the run of quiet reads that closes a section, and as the span a section must
	 * exceed to be kept.
	 */
	private static final int SECTION_GAP = 9;
	/**
	 * Threshold on the square root of each raw level read; reads above it count as peaks.
	 */
	private static final int SECTION_LEVEL = 6000;
	private LevelExtractHandler handler;
	private String filePath;

	public LevelExtracter(Context context, String filePath, LevelExtractHandler handler) {
		mContext = context;
		// String.valueOf turns a null path into the text "null", so filePath is not null after
		// construction.
		this.filePath = String.valueOf(filePath);
		this.handler = handler;
	}

	@Override
	public void run() {
		boolean suc = true;

		if (!saveAnalysisData) {
			suc = getLevel(filePath);
			Log.w("hama", "dont saveAnalysis");
		} else {
			Log.w("hama", "saveAnalysis");
			PeakDataDao dao = new PeakDataDao(mContext);
			int analysisFileNo = dao.findAnalysisFileNo(filePath);
			// -1 means the DAO holds no cache number for this path, so the file is decoded and the
			// result written under a newly saved number. A failed decode saves nothing.
			if (analysisFileNo == -1) {
				suc = getLevel(filePath);
				if (suc) {
					analysisFileNo = dao.saveAnalysisData(filePath);
					saveFileData(analysisFileNo);
				}
			} else {
				suc = getSavedFileData(analysisFileNo);
			}
			dao.close();
		}
		sendMsg(suc);
	}

	private boolean getLevel(String file) {
		int chan;

		// A decode-only stream is not played: each level read pulls data from it, so the loop
		// walks the file until the channel goes inactive. Zero means the open failed.
		chan = BASS.BASS_StreamCreateFile(file, 0, 0, BASS.BASS_STREAM_DECODE);
		if (chan != 0) {
			int t, level;
			int length = (int) BASS.BASS_ChannelGetLength(chan, 0);
			// Only an initial capacity estimated from the byte length: 1,763,000 bytes reserves
			// 1000 slots. The list still grows past that.
			DecibelList.rebuild(length / 1763);
			PeakDataList.rebuild();

			boolean isPeak = false;
			boolean isSection = false;

			int section_gap_count = 0;
			int section_start = 0;
			int section_end = 0;

			// t counts level reads, and it is the position unit stored in every PeakData. An
			// interrupt from a later open ends the loop, and the analysis counts as failed.
			for (t = 0; BASS.BASS_ChannelIsActive(chan) != 0 && !isInterrupted(); t++) {

				level = (int) Math.sqrt(BASS.BASS_ChannelGetLevel(chan));
				DecibelList.getInstance().add(level);

				// A section closes after SECTION_GAP quiet samples in a row
				if (level > SECTION_LEVEL) {
					// A peak resets the gap count, but it sets the start only when no section is
					// open. Peaks split by fewer than SECTION_GAP quiet reads therefore join one
					// section.
					if (!isPeak) {
						isPeak = true;
						section_gap_count = 0;
						if (!isSection) {
							section_start = t;
							isSection = true;
						}
					}
				} else {
					// The first quiet read after a peak sets a provisional end, and a later peak
					// in the same section moves it forward.
					if (isPeak) {
						isPeak = false;
						section_gap_count = 0;
						section_end = t;
					} else {
						section_gap_count++;
						// Testing equality closes each section once, since the count keeps rising
						// on later quiet reads. Example: peaks from read 10 turn quiet at read 30,
						// and read 39 is the ninth quiet read in a row. The span 30 - 10 = 20
						// exceeds 9, so (10, 30) is added. A section still open when the stream
						// ends is not added.
						if (section_gap_count == SECTION_GAP) {
							isSection = false;
							if (section_end - section_start > SECTION_GAP) {
								PeakDataList.getInstance().add(section_start, section_end);
							}
						}
					}
				}
			}
			BASS.BASS_StreamFree(chan);

			Log.e("HOONI", "finish check level");

			if (DecibelList.getInstance().size() > 0)
				Log.i("hama", ""+length/DecibelList.getInstance().size());

			// Partial lists built before an interrupt stay in the singletons, but the result is
			// false.
			return !isInterrupted();
		}
		Log.e("HOONI", "decode file open error " + BASS.BASS_ErrorGetCode());
		return false;
	}


	private boolean saveAnalysisData = true;
	private Context mContext;

	/**
	 * If the cache file is gone or cannot be read, the audio is decoded again and the cache
	 * rewritten under the same number.
	 */
	private boolean getSavedFileData(int saveName) {
		boolean success = true;
		String savePath = HooniUtils.getFolderPath(mContext, "temporary/level_datas", true);
		File file = new File(savePath + saveName);
		if (!file.exists()) {
			Log.d("hama", "분석 파일을 찾을 수 없음");
			success = getLevel(filePath);
			if (success) {
				saveFileData(saveName);
			}
			return success;
		}

		Log.d("hama", "분석 파일 오픈 : " + file.getPath());
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ObjectInputStream ois = new ObjectInputStream(bis);
			// Reads must follow the order saveFileData writes them: peaks first, then levels.
			PeakDataList.setInstance((PeakDataList) ois.readObject());
			DecibelList.setInstance((DecibelList) ois.readObject());
			fis.close();
			ois.close();
			Log.d("hama", "분석 파일 읽기 완료");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			success = false;
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		if (!success) {
			success = getLevel(filePath);
			if (success) {
				saveFileData(saveName);
			}
		}
		return success;
	}

	private void saveFileData(int saveName) {
		String savePath = HooniUtils.getFolderPath(mContext, "temporary/level_datas", true);
		FileOutputStream fos = null;
		try {
			// The file is named by the cache number inside the level data folder.
			File file = new File(savePath + saveName);
			Log.d("hama", "분석 파일 저장 : " + file.getPath());
			fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(PeakDataList.getInstance());
			oos.writeObject(DecibelList.getInstance());
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			// Write errors are only printed, so run still reports success for a freshly decoded
			// file.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		Log.d("hama", "분석 파일 저장 완료");
	}

	private void sendMsg(boolean getLevelSuccess) {
		// what is 1 on success and 2 when the decode stream could not be opened or an interrupt
		// ended it; obj is this extracter.
		Message msg = handler.obtainMessage(0, this);
		if (!getLevelSuccess) {
			msg.what = 2;
		} else {
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}

	public boolean isSaveAnalysisData() {
		return saveAnalysisData;
	}

	/**
	 * Read only in run, so it takes effect only if set before start().
	 */
	public void setSaveAnalysisData(boolean saveAnalysisData) {
		this.saveAnalysisData = saveAnalysisData;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
