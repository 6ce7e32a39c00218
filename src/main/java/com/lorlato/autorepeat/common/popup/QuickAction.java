package com.lorlato.autorepeat.common.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup listing its action items in a row or a column (orientation as LinearLayout's). A tap on
 * an item calls the listener, then closes the popup unless the item is sticky.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private LinearLayout itemsView;
	private PopupWindow window;
	private OnActionItemClickListener listener;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		itemsView = new LinearLayout(context);
		itemsView.setOrientation(orientation);
		// Focusable with a background, so a tap outside or the back key closes it.
		window = new PopupWindow(itemsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0xee222222));
	}

	public void addActionItem(final ActionItem item) {
		final int pos = itemsView.getChildCount();
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		TextView view = new TextView(context);
		view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		view.setCompoundDrawablePadding(pad);
		view.setPadding(pad, pad, pad, pad);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
				if (!item.isSticky()) {
					window.dismiss();
				}
			}
		});
		itemsView.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the popup centred just above the anchor. It waits for the anchor's window, which is
	 * not there yet when called from onResume.
	 */
	public void show(final View anchor) {
		anchor.post(new Runnable() {
			@Override
			public void run() {
				int[] loc = new int[2];
				anchor.getLocationInWindow(loc);
				itemsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				int x = loc[0] + (anchor.getWidth() - itemsView.getMeasuredWidth()) / 2;
				window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, loc[1] - itemsView.getMeasuredHeight());
			}
		});
	}
}
