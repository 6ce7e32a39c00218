/*
 * Keeps the loud sections in the order analysis adds them, by rising start, and answers where a
 * playback position falls among them. A process-wide instance is swapped by rebuild and
 * setInstance, and a separate user slot is kept apart. getSection maps a position to a section
 * index shifted by an offset. The start-position helpers and getDrawSection build on getSection
 * and yield -1 or null when the index leaves the list.
 */
package com.lorlato.autorepeat.analysis.data.peak;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class PeakDataList extends ArrayList<PeakData> implements Parcelable, Serializable {
	private static final long serialVersionUID = 4180091016467784860L;
	private static PeakDataList peakDataList = new PeakDataList();
	/**
	 * A second list slot; rebuild and setInstance leave it untouched.
	 */
	private static PeakDataList peakUser;
	/**
	 * Offsets passed as dIndex to getSection.
	 */
	private static int PREV_POS = -1, THIS_POS = 0, NEXT_POS = 1;

	public PeakDataList() {

	}

	public PeakDataList(Parcel in) {
		readFromParcel(in);
	}

	public static void setInstance(PeakDataList peakList) {
		peakDataList = peakList;
	}

	public static PeakDataList getInstance() {
		return peakDataList;
	}

	public static void setUser(PeakDataList peakList) {
		peakUser = peakList;
	}

	public static PeakDataList getUser() {
		return peakUser;
	}

	public static void rebuild() {
		peakDataList = new PeakDataList();
	}

	public void add(int startPos, int lastPos) {
		super.add(new PeakData(startPos, lastPos));
	}

	/**
	 * A position in a gap maps to the section before it, and a position past the last section maps
	 * to the last one. Example with (10,30), (50,70), (90,110): position 40 gives (10,30) for
	 * offset 0, (50,70) for 1 and null for -1. Position 120 gives (90,110) for 0 and null for 1.
	 * An empty list gives null, and so does a position past a lone section.
	 */
	public PeakData getSection(int pos, int dIndex) {
		int posIndex = -1;
		for (int i = 0; i < size(); i++) {
			switch (get(i).locateWith(pos)) {
			case PeakData.PRE_SECTION:
				if (i - 1 + dIndex < 0) {
					return null;
				}
				posIndex = i - 1 + dIndex;
				i = size();
				break;
			case PeakData.THIS_SECTION:
				posIndex = i + dIndex;
				i = size();
				break;
			case PeakData.PRO_SECTION:
				if (i == 0 || i != size() - 1) {
					break;
				}
				posIndex = i + dIndex;
				break;
			}
		}
		if (posIndex >= 0 && posIndex < size()) {
			return get(posIndex);
		}
		return null;
	}

	public int getThisStartPos(int pos) {
		PeakData ps = getSection(pos, THIS_POS);
		return ((ps == null) ? -1 : ps.getStartPos());
	}

	public int getNextStartPos(int pos) {
		PeakData ps = getSection(pos, NEXT_POS);
		return ((ps == null) ? -1 : ps.getStartPos());
	}

	public int getPrevStartPos(int pos) {
		PeakData ps = getSection(pos, PREV_POS);
		return ((ps == null) ? -1 : ps.getStartPos());
	}

	/**
	 * An empty list counts every position as a peak. Otherwise a gap, or any position after the
	 * last section, is not one.
	 */
	public boolean isPeakSection(int pos) {
		if (size() == 0) {
			return true;
		}
		for (int i = 0; i < size(); i++) {
			switch (get(i).locateWith(pos)) {
			case PeakData.PRE_SECTION:
				return false;
			case PeakData.THIS_SECTION:
				return true;
			case PeakData.PRO_SECTION:
				continue;
			}
		}
		return false;
	}

	/**
	 * Starts one section before the section after startPos and ends three sections past the
	 * section holding endPos, clipped to the list. Example with the three sections above and both
	 * positions 60: start 2 backs up to 1, and the end lookup falls out of range, so end becomes
	 * 3. The result is (50,70) and (90,110).
	 */
	public Vector<PeakData> getDrawSection(int startPos, int endPos) {
		Vector<PeakData> v = new Vector<PeakData>();
		int start = 0;
		int end = 0;
		while (start < this.size()) {
			if (get(start) == this.getSection(startPos, NEXT_POS)) {
				break;
			}
			start++;
		}
		while (end < this.size()) {
			if (get(end) == this.getSection(endPos, 3)) {
				break;
			}
			end++;
		}
		if (start != 0)
			start--;
		for (int i = start; i <= end && i < this.size(); i++) {
			v.add(get(i));
		}
		return v;
	}

	public static final Parcelable.Creator<PeakDataList> CREATOR = new Parcelable.Creator<PeakDataList>() {
		public PeakDataList createFromParcel(Parcel in) {
			return new PeakDataList(in);
		}

		public PeakDataList[] newArray(int size) {
			return new PeakDataList[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int size = size();
		dest.writeInt(size);
		PeakData r;
		for (int i = 0; i < size; i++) {
			r = get(i);
			dest.writeInt(r.getStartPos());
			dest.writeInt(r.getEndPos());
		}
	}

	/**
	 * Reads the count, then one start and end pair per section, mirroring writeToParcel.
	 */
	private void readFromParcel(Parcel in) {
		clear();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			PeakData r = new PeakData(in);
			this.add(r);
		}
	}
}
