/*
 * Adds a left navigation drawer to the base activity and lists its items through an editable
 * file-list adapter that can be reordered by drag and drop. A subclass calls setDrawer after its
 * layout is set. That call wires the list, the drag handlers and the action-bar toggle, and it
 * must come before any menu selection or configuration change, because both use the toggle without
 * a null check. Item clicks go to the listener set through setOnDrawerItemClickListener, and the
 * drawer then closes. A move renumbers every row and saves the new priorities to the playlist
 * database on a background thread, and each resume rebuilds the adapter.
 */
package com.lorlato.autorepeat.common.activity.drawer;

import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.limecreativelabs.sherlocksupport.ActionBarDrawerToggleCompat;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.activity.BaseFragmentActivity;
import com.lorlato.autorepeat.common.activity.drawer.listener.OnDrawerItemClickListener;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.file.list.adapter.BaseFileListAdapter;
import com.lorlato.autorepeat.file.list.adapter.edit.ListItemEditableAdapter;

import java.util.ArrayList;

public abstract class DrawerActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private DrawerLayout mDrawer;
    private DynamicListView mDrawerOptions;
    private ActionBarDrawerToggleCompat mToggle;

    protected BaseFileListAdapter drawerAdapter;
    protected OnDrawerItemClickListener drawerItemClickListener;

    protected void setDrawer() {
        // 아이템 리스트 셋팅
        mDrawerOptions = (DynamicListView) findViewById(R.id.left_drawer);
        // Both views are looked up in the current content view, so setContentView must run first
        // or these are null.
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // 파일 목록 어댑터 변수 선언
        drawerAdapter = new ListItemEditableAdapter(this, 1);

        //어댑터 옵션 셋팅
        drawerAdapter.setOptPrintIcon(false);
        drawerAdapter.setTextSize(17);

        // 어댑터 생성
        drawerAdapter.build();

        // 리스트뷰에 어댑터 셋팅
        mDrawerOptions.setAdapter(drawerAdapter);
        mDrawerOptions.setOnItemClickListener(this);
        mDrawerOptions.enableDragAndDrop();
        // Drags start only from the touch view with id list_row_draganddrop_touchview inside each
        // row.
        mDrawerOptions.setDraggableManager(new TouchViewDraggableManager(R.id.list_row_draganddrop_touchview));
        mDrawerOptions.setOnItemMovedListener(new MyOnItemMovedListener(drawerAdapter));
        // A long press anywhere on a row also starts a drag, in addition to the handle set above.
        mDrawerOptions.setOnItemLongClickListener(new MyOnItemLongClickListener(mDrawerOptions));

        // DrawerToggle 셋팅
        mToggle = new ActionBarDrawerToggleCompat(
                this,
                mDrawer,
                R.drawable.ic_drawer,
                R.string.device,
                R.string.download
        ) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                // Rebuilds the action-bar menu on each open and close so that it matches the
                // drawer state.
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Set the drawer toggle as the DrawerListener
        mToggle.setDrawerIndicatorEnabled(true);
        mDrawer.setDrawerListener(mToggle);

        // Syncs the indicator with the drawer's current open or closed state.
        mToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mToggle.onOptionsItemSelected(item) || item.getItemId() == android.R.id.home) {
            // The home id is consumed even when the toggle does not handle it, so it never reaches
            // the base menu handler; all other ids go on to BaseFragmentActivity.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setOnDrawerItemClickListener(OnDrawerItemClickListener drawerItemClickListener) {
        this.drawerItemClickListener = drawerItemClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (drawerItemClickListener != null) {
            drawerItemClickListener.onDrawerItemClick(parent, view, position, id);
        }
        // Closes the drawer after every click, whether or not a listener is set.
        mDrawer.closeDrawers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        mToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // 어댑터 생성
        if (drawerAdapter != null) {
            // Rebuilt on each resume, before the base resume handles the ad; the adapter is null
            // until setDrawer runs.
            drawerAdapter.build();
        }
        super.onResume();
    }

    /**
     * Removes swiped rows from the given adapter and reports how many were removed in a toast.
     */
    protected class MyOnDismissCallback implements OnDismissCallback {

        private final ArrayAdapter<FileVo> mAdapter;

        @Nullable
        private Toast mToast;

        MyOnDismissCallback(final ArrayAdapter<FileVo> adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
            // Positions arrive largest first, so each removal leaves the smaller ones unshifted:
            // for [5, 2], removing 5 first keeps row 2 where it was.
            for (int position : reverseSortedPositions) {
                mAdapter.remove(position);
            }

            // Cancels the previous toast so that quick repeated dismissals replace the message
            // instead of queuing.
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(getApplicationContext(), reverseSortedPositions.length + "개가 삭제되었습니다.", Toast.LENGTH_LONG);
            mToast.show();
        }

    }

    protected class MyOnItemMovedListener implements OnItemMovedListener {

        private final ArrayAdapter<FileVo> mAdapter;

        MyOnItemMovedListener(final ArrayAdapter<FileVo> adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onItemMoved(final int originalPosition, final int newPosition) {
            // The rows are read here, on the main thread; only the save runs off it. The moved
            // positions are ignored and every row is renumbered.
            final ArrayList<ItemVo> arrItem = new ArrayList<ItemVo>();

            for (int i = 0; i < mAdapter.getCount(); i++) {
                FileVo file = mAdapter.getItem(i);
                // Every adapter item must be an ItemVo, or this cast throws.
                ItemVo item = (ItemVo) file;
                // Priorities start at 1: rows ordered C, A, B after a move are saved as C=1, A=2,
                // B=3.
                item.setDisplayPriority(i + 1);
                arrItem.add(item);
            }

            // Each move starts its own thread, and the DAO is opened and closed inside it around
            // the update.
            new Thread() {
                @Override
                public void run() {
                    PlaylistDao dao = new PlaylistDao(getApplicationContext());
                    dao.modifyItemPriority(arrItem);
                    dao.close();

                }
            }.start();
        }

    }

    /**
     * Static, so it holds only the list view and keeps no reference to the activity.
     */
    private static class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private final DynamicListView mListView;

        MyOnItemLongClickListener(final DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (mListView != null) {
                // Long-click positions count header views, but startDragging takes a position
                // without them: with one header, row position 3 drags item 2.
                mListView.startDragging(position - mListView.getHeaderViewsCount());
            }
            // Returning true consumes the long press, so no regular click follows it.
            return true;
        }

    }

}
