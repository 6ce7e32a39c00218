/*
 * Holds the level values of the current analysis as one process-wide list, which rebuild and
 * setInstance replace. Callers should fetch getInstance again after each analysis, since an older
 * reference still points at the previous list.
 */
package com.lorlato.autorepeat.analysis.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DecibelList extends ArrayList<Integer> implements Serializable {
	private static final long serialVersionUID = -3870705132316691952L;
	private static DecibelList decibelList = new DecibelList();

	private DecibelList() {
		super();
	}

	private DecibelList(int size) {
		super(size);
	}

	public static void setInstance(DecibelList list) {
		decibelList = list;
	}

	public static DecibelList getInstance() {
		return decibelList;
	}

	public static void rebuild() {
		decibelList = new DecibelList();
	}

	public static void rebuild(int size) {
		decibelList = new DecibelList(size);
	}


}
