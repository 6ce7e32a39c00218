/*
 * Single-method callback for a click on a row of an AdapterView, receiving the parent, the clicked
 * row view, its position and its item id.
 */
package com.lorlato.autorepeat.common.activity.drawer.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnDrawerItemClickListener {
	void onDrawerItemClick(AdapterView<?> parent, View view, int position, long itemId);
}
