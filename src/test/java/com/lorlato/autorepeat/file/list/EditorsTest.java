/*
 * Drives the list editors with touch events and reads back what they saved. A drag by a row's
 * handle and a swipe are built from MotionEvents, with Host.run letting real and looper time pass
 * between them. The results are then read from the DAOs or from a relaunched screen's texts. The
 * tests cover playlists and their items, bookmarks and bookmark groups, and the drawer's current
 * playlist, plus the DAO priority rules the editors depend on.
 */
package com.lorlato.autorepeat.file.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorlato.autorepeat.Host;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.common.list.model.PlaylistVo;
import com.lorlato.autorepeat.db.BookmarkDao;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.file.list.activity.list.FileLstViewActivity;
import com.lorlato.autorepeat.file.list.activity.select.BookmarkItemLstActivity;
import com.lorlato.autorepeat.file.list.activity.select.ListItemSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorsTest {
	/**
	 * JUnit creates a new instance for each test, so the list holds only the three files of the
	 * current setUp.
	 */
	private final List<FileVo> files = new ArrayList<FileVo>();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		for (String name : new String[] { "a.wav", "b.wav", "c.wav" }) {
			// Each fixture is 2.2 s long, under the ed folder of external storage.
			File file = Host.toneWav(new File(Environment.getExternalStorageDirectory(), "ed/" + name), 0.2);
			files.add(new FileVo(file.getPath(), FileVo.MUSIC));
		}
	}

	/** Job 9: playlists and a playlist's items are reordered by their handle and swiped away. */
	@Test
	public void playlistEditorsSaveOrderAndDeletions() throws Exception {
		PlaylistDao dao = new PlaylistDao(Host.app());
		for (String name : new String[] { "List A", "List B", "List C" }) {
			dao.createPlayList(name);
		}
		dao.insertFileToPlayList(dao.getPlayList("List A"), new ArrayList<FileVo>(files));
		Activity main = Host.launch(new Intent(Host.app(), FileLstViewActivity.class));
		shadowOf(main).clickMenuItem(R.id.menu_main_edit);
		// From three lists, the drag and swipe leave C and A, and B is deleted.
		editAndCheck(Host.next(main));
		// A freshly launched screen shows what was saved, not the editor's state in memory.
		assertEquals(Arrays.asList("List C", "List A"), shown(Host.launch(new Intent(Host.app(), FileLstViewActivity.class)), "List A", "List B", "List C"));
		assertEquals(null, dao.getPlayList("List B"));

		// The same intent is launched again afterwards to read back the saved item order.
		Intent items = new Intent(Host.app(), ListItemSelectorActivity.class).putExtra("playlistSn", dao.getPlayList("List A").getPlaylistSn());
		Activity selector = Host.launch(items);
		selector.findViewById(R.id.btn_edit).performClick();
		editAndCheck(Host.next(selector));
		assertEquals(Arrays.asList("c.wav", "a.wav"), shown(Host.launch(items), "a.wav", "b.wav", "c.wav"));
	}

	/** Job 10: a file's bookmarks, then the bookmark groups, in their editors. */
	@Test
	public void bookmarkEditorsSaveOrderAndDeletions() throws Exception {
		BookmarkDao dao = new BookmarkDao(Host.app());
		String a = files.get(0).getPath();
		for (String time : new String[] { "00:01", "00:02", "00:03" }) {
			dao.insertBookmark(a, 1000, time);
		}
		for (FileVo file : files.subList(1, 3)) {
			dao.insertBookmark(file.getPath(), 0, "00:00");
		}
		Intent marks = new Intent(Host.app(), BookmarkItemLstActivity.class).putExtra("filePath", a);
		Activity list = Host.launch(marks);
		list.findViewById(R.id.btn_edit).performClick();
		editAndCheck(Host.next(list));
		// The bookmarks are read straight from the DAO after the edit.
		assertEquals(Arrays.asList("00:03", "00:01"), names(dao.getBookmarkItemList(a)));

		Activity main = Host.launch(new Intent(Host.app(), FileLstViewActivity.class));
		shadowOf(main).clickMenuItem(R.id.menu_bookmark_edit);
		editAndCheck(Host.next(main));
		assertEquals(Arrays.asList("c.wav", "a.wav"), names(dao.getBookmarkList()));
	}

	/** Job 11: a drawer row dragged elsewhere keeps its place when the screen is opened again. */
	@Test
	public void drawerKeepsDraggedOrder() throws Exception {
		PlaylistDao dao = new PlaylistDao(Host.app());
		// The drawer shows the current playlist, so it gets the three files in order.
		dao.insertFileToCurPlayList(files);
		Activity main = Host.launch(new Intent(Host.app(), FileLstViewActivity.class));
		drag((ListView) main.findViewById(R.id.left_drawer), 2, 0);
		// Lets the drop's saving finish before the screen is opened again.
		Host.run(300);
		main = Host.launch(new Intent(Host.app(), FileLstViewActivity.class));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < drawer.getCount(); i++) {
			names.add(((FileVo) drawer.getItemAtPosition(i)).getName());
		}
		assertEquals(Arrays.asList("c.wav", "a.wav", "b.wav"), names);
	}

	/** The priority rules the editors rest on. */
	@Test
	public void daoPriorityRules() throws Exception {
		PlaylistDao dao = new PlaylistDao(Host.app());
		dao.createPlayList("X");
		dao.createPlayList("Y");
		// New lists follow the current playlist (1); a reorder numbering from 1 ties with it, and it stays first.
		assertEquals(3, dao.getPlayList("Y").getDisplayPriority());
		PlaylistVo y = dao.getPlayList("Y");
		y.setDisplayPriority(1);
		dao.modifyPlaylistPriority(new ArrayList<PlaylistVo>(Arrays.asList(y)));
		assertEquals(Arrays.asList("CurPlayList", "Y", "X"), names(dao.getPlayLists()));

		// Items are appended after the highest priority; a reorder touches only the items given.
		dao.insertFileToPlayList(y, new ArrayList<FileVo>(files.subList(0, 2)));
		dao.insertFileToPlayList(y, new ArrayList<FileVo>(files.subList(2, 3)));
		ArrayList<ItemVo> items = dao.getFileListFromPlayList(y);
		// The third file, added in a separate call, still gets priority 3, after the 2 given in
		// the first call.
		assertEquals(3, items.get(2).getDisplayPriority());
		items.get(2).setDisplayPriority(0);
		dao.modifyItemPriority(new ArrayList<ItemVo>(items.subList(2, 3)));
		assertEquals(Arrays.asList("c.wav", "a.wav", "b.wav"), names(dao.getFileListFromPlayList(y)));

		// Bookmark groups are renumbered from 0 in the order given.
		BookmarkDao marks = new BookmarkDao(Host.app());
		for (FileVo file : files) {
			marks.insertBookmark(file.getPath(), 0, "00:00");
		}
		marks.modifyGroupPriority(new ArrayList<String>(Arrays.asList(files.get(1).getPath(), files.get(0).getPath(), files.get(2).getPath())));
		assertEquals(Arrays.asList("b.wav", "a.wav", "c.wav"), names(marks.getBookmarkList()));
		// c.wav's group was third in the order given, so it is numbered 2.
		assertEquals(2, marks.getBookmarkItemList(files.get(2).getPath()).get(0).getGroupSn());
	}

	/** Drags the last of three rows to the top by its handle, then swipes the new last row away. */
	private static void editAndCheck(Activity editor) {
		ListView list = (ListView) editor.findViewById(R.id.editor_listview);
		// Three rows in order 0, 1, 2: dragging row 2 to the top makes 2, 0, 1; swiping the last
		// row then removes 1.
		drag(list, 2, 0);
		swipe(list, 2);
		assertEquals(2, list.getCount());
	}

	private static void drag(ListView list, int from, int to) {
		// getChildAt counts visible children, so positions only match child indexes while the list
		// shows its first row at the top.
		View row = list.getChildAt(from);
		View handle = row.findViewById(R.id.list_row_draganddrop_touchview);
		// Past the middle of the target row, so the dragged row overtakes it.
		float dy = list.getChildAt(to).getTop() - row.getTop() - row.getHeight() / 2f;
		// dy is measured from the middle of the dragged row to the top of the target. With rows of
		// height h, dragging row 2 to row 0 gives dy = 0 - 2h - h/2 = -2.5h, ending at row 0's top
		// edge.
		gesture(list, row.getLeft() + handle.getLeft() + handle.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0, dy);
	}

	private static void swipe(ListView list, int position) {
		View row = list.getChildAt(position);
		// Starts 10 px from the left edge and moves right by 80% of the row's width.
		gesture(list, 10, row.getTop() + row.getHeight() / 2f, row.getWidth() * 0.8f, 0);
	}

	/** A finger put down at x, y, moved by dx, dy in small steps and lifted; then the animations end. */
	private static void gesture(View view, float x, float y, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 40; i++) {
			// 41 events: one down, 39 moves and one up, each step covering 1/40 of the distance.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 40 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * i / 40, y + dy * i / 40, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			// 20 ms between events, so the gesture takes about 0.8 s of real and looper time.
			Host.run(20);
		}
		// A further second lets the drop or dismiss animations end and their results be saved.
		Host.run(1000);
	}

	/** The given names in the order the screen shows them. */
	private static List<String> shown(Activity activity, String... names) {
		List<String> out = new ArrayList<String>();
		for (String line : Host.texts(activity).split("\n")) {
			// Exact whole-line matches only, kept in screen order, with repeats kept.
			if (Arrays.asList(names).contains(line)) {
				out.add(line);
			}
		}
		return out;
	}

	/**
	 * Playlists, items and bookmarks all pass through here, since each is a FileVo.
	 */
	private static List<String> names(List<? extends FileVo> list) {
		List<String> out = new ArrayList<String>();
		for (FileVo vo : list) {
			out.add(vo.getName());
		}
		return out;
	}
}
