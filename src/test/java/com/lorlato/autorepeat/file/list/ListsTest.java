/*
 * Covers the file-list screen's tabs and the selector's actions. It also covers the DAO rules
 * behind the current playlist and bookmark groups. Each test starts with three 2.2 s WAVs, two
 * under Music and one under Study, and drives real views, finding a tab's list by its fragment's
 * adapter type. Rows are picked by their toString text, and results come back through the latest
 * dialog or toast, the DAO, or the intent that started the player.
 */
package com.lorlato.autorepeat.file.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.lorlato.autorepeat.Host;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.db.BookmarkDao;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.file.list.activity.list.FileLstViewActivity;
import com.lorlato.autorepeat.file.list.activity.select.BaseLstSelectorActivity;
import com.lorlato.autorepeat.file.list.adapter.list.BookmarkListAdapter;
import com.lorlato.autorepeat.file.list.adapter.list.DeviceListAdapter;
import com.lorlato.autorepeat.file.list.adapter.list.FolderListAdapter;
import com.lorlato.autorepeat.file.list.adapter.list.PlayListAdapter;
import com.lorlato.autorepeat.file.list.fragment.FileLstViewFragment;
import com.lorlato.autorepeat.player.PlayControllerActivity;
import com.lorlato.autorepeat.util.HooniUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ListsTest {
	private File ext, a, b, c;
	/**
	 * Built with each test instance, before setUp runs, and used to seed and read back playlists.
	 */
	private final PlaylistDao dao = new PlaylistDao(Host.app());

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		ext = Environment.getExternalStorageDirectory();
		a = Host.toneWav(new File(ext, "Music/a.wav"), 0.2);
		b = Host.toneWav(new File(ext, "Music/b.wav"), 0.2);
		c = Host.toneWav(new File(ext, "Study/c.wav"), 0.2);
	}

	/** Job 2, with the device list's rule: no dot-names or non-sound files, folders first, each group in collator order. */
	@Test
	public void deviceTabWalksFoldersAndOpensAFile() throws Exception {
		new File(ext, "Study/Zed").mkdir();
		new File(ext, "Study/alpha").mkdir();
		// Names starting with a dot and files that are not sound files are expected to stay out of
		// the list.
		for (String name : new String[] { "B.mp3", ".x.mp3", "d.txt" }) {
			new File(ext, "Study/" + name).createNewFile();
		}
		Activity main = main();
		ListView list = tab(main, 1, DeviceListAdapter.class);
		assertEquals(asList("..", "Music", "Study"), names(list));
		click(list, "Study");
		// Folders come before files, and case is ignored: alpha before Zed.
		assertEquals(asList("..", "alpha", "Zed", "B.mp3", "c.wav"), names(list));
		click(list, "..");
		click(list, "Music");
		click(list, "b.wav");
		plays(main, b);
	}

	/** Job 3: the folders that hold music; a folder's files checked one, all and none, the menu following. */
	@Test
	public void folderTabChecksAFoldersFiles() {
		Activity main = main();
		assertEquals(asList("Music", "Study"), names(tab(main, 2, FolderListAdapter.class)));
		BaseLstSelectorActivity sel = folder(main, "Music");
		ListView files = list(sel);
		assertEquals(asList("a.wav", "b.wav"), names(files));
		click(files, "b.wav");
		// With one file checked, the menu offers check-all.
		assertNotNull(menu(sel).findItem(R.id.checkAll));
		click(files, "a.wav");
		// Once every file is checked, it offers uncheck-all instead.
		assertNotNull(menu(sel).findItem(R.id.unCheckAll));
		shadowOf(sel).clickMenuItem(R.id.unCheckAll);
		assertEquals(0, files.getCheckedItemCount());
		// With nothing checked, the play item is gone.
		assertNull(menu(sel).findItem(R.id.play));
		shadowOf(sel).clickMenuItem(R.id.checkAll);
		assertEquals(2, files.getCheckedItemCount());
	}

	/** Job 4: the checked files replace the current playlist and the first of them plays. */
	@Test
	public void playCheckedFiles() {
		BaseLstSelectorActivity sel = folder(main(), "Music");
		click(list(sel), "b.wav");
		click(list(sel), "a.wav");
		shadowOf(sel).clickMenuItem(R.id.play);
		plays(sel, a);
		// Playlist 1 is the current playlist; its order follows the list, not the order of the
		// clicks.
		assertEquals(asList("a.wav", "b.wav"), names(dao.getFileListFromPlayList(1)));
		assertEquals(a.getPath(), dao.getCurPlayFile().getPath());
	}

	/** Job 5: to an existing playlist; a new one (empty and taken names refused); create-and-add. */
	@Test
	public void addCheckedFilesToPlaylists() throws Exception {
		dao.createPlayList("Old");
		BaseLstSelectorActivity sel = folder(main(), "Music");
		click(list(sel), "a.wav");
		shadowOf(sel).clickMenuItem(R.id.add_playlist);
		Dialog chooser = dialog();
		ListView lists = (ListView) chooser.findViewById(R.id.list_playlist);
		assertEquals(asList("Old"), names(lists));
		click(lists, "Old");
		// Picking a listed playlist adds the checked file and closes the chooser.
		assertEquals(asList("a.wav"), names(dao.getFileListFromPlayList(dao.getPlayList("Old"))));

		click(list(sel), "b.wav");
		shadowOf(sel).clickMenuItem(R.id.add_playlist);
		chooser = dialog();
		chooser.findViewById(R.id.new_playlist).performClick();
		Dialog name = dialog();
		type(name, "", R.id.create_playlist);
		assertEquals(sel.getString(R.string.plz_insert_name), toast());
		type(name, "Old", R.id.create_playlist);
		assertEquals(sel.getString(R.string.conflict_create_playlist), toast());
		type(name, "New", R.id.create_playlist);
		// Creating a playlist closes only the name dialog and leaves the chooser open.
		assertTrue(!name.isShowing() && chooser.isShowing() && dao.getPlayList("New") != null);
		chooser.findViewById(R.id.new_playlist).performClick();
		type(dialog(), "Newer", R.id.create_add_playlist);
		// Create-and-add closes the chooser as well.
		assertFalse(chooser.isShowing());
		// Newer holds only b.wav, so the earlier add left a.wav unchecked.
		assertEquals(asList("b.wav"), names(dao.getFileListFromPlayList(dao.getPlayList("Newer"))));
	}

	/** Job 6: copy to a listed folder, move to a new one; the toast counts the files done. */
	@Test
	public void moveAndCopyCheckedFiles() throws Exception {
		BaseLstSelectorActivity sel = folder(main(), "Music");
		click(list(sel), "a.wav");
		shadowOf(sel).clickMenuItem(R.id.file_copy);
		click((ListView) dialog().findViewById(R.id.list_playlist), "Study");
		// The toast's count reads done over total.
		assertEquals(sel.getString(R.string.copy_complete, "1/1"), toast());
		assertTrue(a.isFile() && new File(ext, "Study/a.wav").isFile());

		// Both Music files are checked for the move, hence 2/2.
		shadowOf(sel).clickMenuItem(R.id.checkAll);
		shadowOf(sel).clickMenuItem(R.id.file_move);
		dialog().findViewById(R.id.new_playlist).performClick();
		type(dialog(), "Moved", R.id.create_playlist);
		assertEquals(sel.getString(R.string.moved_complete, "2/2"), toast());
		// New folders for moves are made under a folder named after the app at the root of
		// external storage.
		File moved = new File(ext, sel.getString(R.string.app_name) + "/Moved");
		assertTrue(!a.exists() && !b.exists() && new File(moved, "a.wav").isFile() && new File(moved, "b.wav").isFile());

		// A file that the media store does not hold moves as well.
		File lrc = new File(ext, "Music/a.lrc");
		lrc.createNewFile();
		// The destination is passed with a trailing slash.
		assertTrue(HooniUtils.moveFile(sel, lrc.getPath(), moved.getPath() + "/"));
		assertTrue(!lrc.exists() && new File(moved, "a.lrc").isFile());
	}

	/** Job 7: the checked files and their media rows are gone. */
	@Test
	public void deleteCheckedFiles() {
		BaseLstSelectorActivity sel = folder(main(), "Music");
		click(list(sel), "a.wav");
		shadowOf(sel).clickMenuItem(R.id.file_delete);
		assertTrue(!a.exists() && b.isFile());
		assertEquals("1개 파일이 삭제되었습니다.", toast());
		// The list is refreshed at once, and with nothing checked the play item disappears.
		assertEquals(asList("b.wav"), names(list(sel)));
		assertNull(menu(sel).findItem(R.id.play));
	}

	/** Job 8: a playlist's play button plays the list; its items open, and an item's play button plays from it. */
	@Test
	public void playlistTabPlaysListsAndItems() throws Exception {
		dao.createPlayList("Mine");
		dao.insertFileToPlayList(dao.getPlayList("Mine"), vos(b, c, a));
		Activity main = main();
		ListView lists = tab(main, 0, PlayListAdapter.class);
		assertEquals(asList("Mine"), names(lists));
		// A row built by getView outside any layout is enough to click its play button.
		lists.getAdapter().getView(0, null, lists).findViewById(R.id.dir_play).performClick();
		plays(main, b);
		// Playing a list replaces the current playlist with its items, in the list's order.
		assertEquals(asList("b.wav", "c.wav", "a.wav"), names(dao.getFileListFromPlayList(1)));

		click(lists, "Mine");
		Activity items = Host.next(main);
		ListView rows = list(items);
		// Row 1 of b, c, a is c.wav, so playback starts from c.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.dir_play).performClick();
		plays(items, c);
		assertEquals(c.getPath(), dao.getCurPlayFile().getPath());
	}

	/** Job 10: the files with bookmarks; a file's bookmarks; one plays from its position. */
	@Test
	public void bookmarkTabPlaysFromABookmark() {
		BookmarkDao marks = new BookmarkDao(Host.app());
		marks.insertBookmark(c.getPath(), 1500, "00:01");
		marks.insertBookmark(c.getPath(), 2500, "00:02");
		Activity main = main();
		ListView files = tab(main, 3, BookmarkListAdapter.class);
		assertEquals(asList("c.wav"), names(files));
		click(files, "c.wav");
		Activity list = Host.next(main);
		assertEquals(asList("00:01", "00:02"), names(list(list)));
		click(list(list), "00:02");
		// The bookmark's position arrives as the startPosition extra.
		assertEquals(2500, plays(list, c).getIntExtra("startPosition", 0));
	}

	/** The current playlist is replaced, numbered from 1; the next file follows the playing one if it still exists. */
	@Test
	public void currentPlaylistAndNextFileRules() {
		dao.insertFileToCurPlayList(vos(c));
		// The second insert replaces the first rather than adding to it.
		dao.insertFileToCurPlayList(vos(a, b, c));
		assertEquals(asList("a.wav", "b.wav", "c.wav"), names(dao.getFileListFromPlayList(1)));
		// The first item is numbered 1.
		assertEquals(1, dao.selectTopPriority().getDisplayPriority());
		dao.checkPlay(dao.selectTopPriority());
		assertEquals(b.getPath(), dao.getNextPlayFile().getPath());
		dao.checkPlay(dao.getNextPlayFile());
		assertTrue(c.delete());
		// With the next file, c.wav, deleted from disk, there is no next file.
		assertNull(dao.getNextPlayFile());
		// Deleting the next file leaves the current one unchanged.
		assertEquals(b.getPath(), dao.getCurPlayFile().getPath());
	}

	/** Bookmarks group by file in the order of each file's first; a vanished file's group goes. */
	@Test
	public void bookmarksGroupByFile() {
		BookmarkDao marks = new BookmarkDao(Host.app());
		marks.insertBookmark(b.getPath(), 200, "00:02");
		marks.insertBookmark(a.getPath(), 100, "00:01");
		marks.insertBookmark(b.getPath(), 50, "00:00");
		// Groups follow the order of each file's first bookmark, so b.wav's group comes first.
		assertEquals(asList("b.wav", "a.wav"), names(marks.getBookmarkList()));
		// Items keep their insertion order, not the order of their positions: 200 comes before 50.
		assertEquals(asList("00:02", "00:00"), names(marks.getBookmarkItemList(b.getPath())));
		assertTrue(b.delete());
		assertEquals(asList("a.wav"), names(marks.getBookmarkList()));
		// A deleted file's bookmarks are no longer returned.
		assertEquals(0, marks.getBookmarkItemList(b.getPath()).size());
	}

	/** Swipes the pager to a tab; returns the list with that adapter type. */
	private static ListView tab(Activity main, int page, Class<?> adapter) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
		// Gives the pager time to attach the chosen page's fragment.
		Host.run(100);
		// Tabs are found by adapter type rather than by page index.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof FileLstViewFragment && adapter.isInstance(((FileLstViewFragment) f).getmAdapter())) {
				return ((FileLstViewFragment) f).getListView();
			}
		}
		throw new AssertionError("no tab with " + adapter);
	}

	private static Activity main() {
		return Host.launch(new Intent(Host.app(), FileLstViewActivity.class));
	}

	/** Opens a folder of the folder tab in its selector. */
	private static BaseLstSelectorActivity folder(Activity main, String name) {
		click(tab(main, 2, FolderListAdapter.class), name);
		return Host.next(main);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.activity_mylist_listview);
	}

	private static void click(ListView list, String name) {
		// Rows are matched by their item's toString text.
		int i = names(list).indexOf(name);
		list.performItemClick(null, i, list.getItemIdAtPosition(i));
		// Delivers whatever the click started, such as a selector or the player service.
		Host.run(0);
	}

	private static void type(Dialog dialog, String text, int button) {
		((EditText) dialog.findViewById(R.id.input_playlist_name)).setText(text);
		dialog.findViewById(button).performClick();
		Host.run(0);
	}

	/** The options menu the activity would show now. */
	private static Menu menu(BaseLstSelectorActivity activity) {
		// A menu built afresh each call, so it reflects the current check state;
		// onCreateOptionsMenu is called directly on it.
		Menu menu = new MenuWrapper(new RoboMenu(activity));
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** The intent from started the player on file with. */
	private static Intent plays(Activity from, File file) {
		// Takes the next started activity off the queue, so each call checks a different launch.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PlayControllerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(file), intent.getData());
		return intent;
	}

	private static ArrayList<FileVo> vos(File... files) {
		ArrayList<FileVo> out = new ArrayList<FileVo>();
		for (File file : files) {
			out.add(new FileVo(file.getPath(), FileVo.MUSIC));
		}
		return out;
	}

	private static List<String> names(ListView list) {
		List<Object> out = new ArrayList<Object>();
		// The items come from the adapter, so every row counts, visible or not.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(list.getAdapter().getItem(i));
		}
		return names(out);
	}

	private static List<String> names(List<?> list) {
		List<String> out = new ArrayList<String>();
		for (Object vo : list) {
			out.add(vo.toString());
		}
		return out;
	}
}
