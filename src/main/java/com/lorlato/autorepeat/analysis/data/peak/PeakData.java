/*
 * Stores one loud section as start and end positions in level-read units and places a position
 * against it. locateWith treats the range as half-open: with start 10 and end 30, position 9 is
 * before, 10 to 29 inside and 30 after. A section travels through a Parcel as two ints, start then
 * end, or through Java serialization.
 */
package com.lorlato.autorepeat.analysis.data.peak;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PeakData implements Parcelable, Serializable {
	private static final long serialVersionUID = 3210783654792486274L;

	private int startPos, endPos;

	public PeakData(int start, int end) {
		this.startPos = start;
		this.endPos = end;
	}

	public PeakData(Parcel in) {
		readFromParcel(in);
	}

	public final static int PRE_SECTION = 1;
	public final static int THIS_SECTION = 2;
	public final static int PRO_SECTION = 3;

	public int locateWith(int pos) {

		if (pos < startPos) {
			return PRE_SECTION;
		}
		if (pos >= startPos && pos < endPos) {
			return THIS_SECTION;
		}
		return PRO_SECTION;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public static final Parcelable.Creator<PeakData> CREATOR = new Parcelable.Creator<PeakData>() {
		public PeakData createFromParcel(Parcel in) {
			return new PeakData(in);
		}

		public PeakData[] newArray(int size) {
			return new PeakData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(startPos);
		dest.writeInt(endPos);
	}

	/**
	 * Must read in the order writeToParcel writes: start, then end.
	 */
	private void readFromParcel(Parcel in) {
		startPos = in.readInt();
		endPos = in.readInt();
	}
}
