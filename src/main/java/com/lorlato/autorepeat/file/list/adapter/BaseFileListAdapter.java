/*
 * Turns FileVo items into list rows. getView reuses a recycled row or inflates the layout that the
 * subclass returns from getRowLayout, then fills the play button, icon and title through three
 * protected hooks that subclasses can override. The option fields and the play listener are read
 * each time a row is bound, so changing them affects rows drawn afterwards.
 */
package com.lorlato.autorepeat.file.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.adapter.BaseAdapter;
import com.lorlato.autorepeat.common.list.model.FileVo;

public abstract class BaseFileListAdapter extends BaseAdapter<FileVo> {

	protected boolean optPrintIcon = true;
	protected boolean optPrintPlay = false;
	/**
	 * A value of -1 means the text keeps the size set by the row layout.
	 */
	protected int textSize = -1;

	protected final Context mContext;
	protected View.OnClickListener rowPlayClickListener;
	
	public BaseFileListAdapter(Context context)
	{
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflate only when no recycled view is offered; passing parent with false gives layout
		// params without attaching the row.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(getRowLayout(), parent, false);
		}
		FileVo file = getItem(position);
		ImageButton imgPlayButton = (ImageButton) row.findViewById(R.id.dir_play);
		setListPlayBtnImage(imgPlayButton, file);
		ImageView imgView = (ImageView) row.findViewById(R.id.dir_icon);
		setListIconImage(imgView, file);
		TextView txtView = (TextView) row.findViewById(R.id.main_tv);
		setListText(txtView, file);
		return row;
	}
	
	protected void setListPlayBtnImage(ImageButton imgButton, FileVo file) {
		// Row layouts without a dir_play view give null here and are skipped.
		if (imgButton == null) return;
		// When the option is off, nothing is changed and the button keeps the visibility from its
		// layout.
		if (optPrintPlay) {
			imgButton.setVisibility(View.VISIBLE);
			// A focusable child in a ListView row stops the row itself from receiving item clicks.
			imgButton.setFocusable(false);
			// The tag carries the row's item, so one shared listener can tell which row was
			// clicked.
			imgButton.setTag(file);
			if (rowPlayClickListener != null) {
				imgButton.setOnClickListener(rowPlayClickListener);
			}
		}
	}
	
	public void setOnRowPlayClickListener(View.OnClickListener rowPlayClickListener) {
		this.rowPlayClickListener = rowPlayClickListener;
	}
	
	protected void setListIconImage(ImageView imgView, FileVo file) {
		if (optPrintIcon) {
			// Any type outside the four known ones shows the question-mark icon.
			switch (file.getType()) {
				case FileVo.LIST: imgView.setImageResource(R.drawable.list); break;
				case FileVo.FOLDER: imgView.setImageResource(R.drawable.folder); break;
				case FileVo.MUSIC: imgView.setImageResource(R.drawable.music); break;
				case FileVo.BOOKMARK: imgView.setImageResource(R.drawable.bookmark); break;
				default : imgView.setImageResource(R.drawable.questionmark); break;
			}
		}
	}
	
	protected void setListText(TextView txtView, FileVo file) {
		if (txtView == null) return;
		if (textSize != -1) {
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		// A marquee only scrolls while the view is selected, so long names scroll instead of being
		// cut.
		txtView.setSelected(true);
		txtView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		txtView.setText(file.getName());
	}
	
	public void setOptPrintIcon(boolean OptPrintIcon) {
		this.optPrintIcon = OptPrintIcon;
	}
	
	public void setOptPrintPlay(boolean optPrintPlay)
	{
		this.optPrintPlay = optPrintPlay;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, so it follows the item rather than its position.
		return getItem(position).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
}
