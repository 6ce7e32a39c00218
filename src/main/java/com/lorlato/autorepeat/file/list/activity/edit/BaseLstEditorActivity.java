package com.lorlato.autorepeat.file.list.activity.edit;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.activity.BaseFragmentActivity;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.file.list.adapter.edit.BaseEditableAdapter;

/**
 * Base list editor: rows are dragged by their handle to reorder them and swiped away to delete
 * them. Subclasses call setEditableAdapter before super.onCreate and save the changes in
 * modifyPriority and delete.
 */
public abstract class BaseLstEditorActivity extends BaseFragmentActivity {

	private BaseEditableAdapter mAdapter;
	private DynamicListView mListView;

	protected void setEditableAdapter(BaseEditableAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lst_editor);

		mAdapter.build();
		mListView = (DynamicListView) findViewById(R.id.editor_listview);
		mListView.setAdapter(mAdapter);
		mListView.enableDragAndDrop();
		mListView.setDraggableManager(new TouchViewDraggableManager(R.id.list_row_draganddrop_touchview));
		// A drop has already swapped the adapter's rows, so the whole current order is saved.
		mListView.setOnItemMovedListener(new OnItemMovedListener() {
			@Override
			public void onItemMoved(int originalPosition, int newPosition) {
				modifyPriority(mAdapter);
			}
		});
		mListView.enableSwipeToDismiss(new OnDismissCallback() {
			@Override
			public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
				// Highest position first, so the lower positions stay valid while rows are removed.
				for (int position : reverseSortedPositions) {
					delete(mAdapter.remove(position));
				}
			}
		});
	}

	@Override
	protected LinearLayout getAdsLayout() {
		return (LinearLayout) findViewById(R.id.fickerAds);
	}

	protected abstract void modifyPriority(ArrayAdapter<FileVo> mAdapter);

	protected abstract void delete(FileVo vo);
}
