/*
 * Stores bookmarks in one table where each row is a position in a file. Rows with the same
 * file_path form a group; groups are ordered by group_sn, and rows within a group by
 * display_priority. An insert appends to the end of its file's group, reusing the group's group_sn
 * or taking one past the largest. Listing the groups also deletes the rows of files that no longer
 * exist on storage. Reordering rewrites group_sn or display_priority for many rows in one UPDATE
 * built as a CASE on bookmark_sn. File paths go through strToSqlStr before being spliced into SQL,
 * while name and time are bound as arguments.
 */
package com.lorlato.autorepeat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorlato.autorepeat.common.list.model.BookmarkVo;
import com.lorlato.autorepeat.common.list.model.FileVo;

import java.io.File;
import java.util.ArrayList;

public class BookmarkDao extends SuperDao {

	public BookmarkDao(Context context) {
		super(context);
	}

	private final String SELECT_BOOKMARK = "SELECT bookmark_sn, group_sn, name, file_path, position, time, display_priority ";

	public boolean insertBookmark(String filePath, int position, String time) {
		// Uses the time string as the bookmark's name too.
		return insertBookmark(filePath, position, time, time);
	}
	public boolean insertBookmark(String filePath, int position, String name, String time) {
		SQLiteDatabase db = getWritableDatabase();

		// The new bookmark goes after the file's current highest priority. With no rows for the
		// file, max() is NULL and is read as 0, so the first bookmark gets 1.
		int displayPriority = getMaxPriority(db, filePath);
		displayPriority++;

		// Looked up before the insert, so the new row joins its file's existing group or starts a
		// new one.
		int groupSn = getGroupSn(db, filePath);

		String sql = "INSERT INTO bookmark (file_path, group_sn, name, position, time, display_priority) " +
				"VALUES ('" + strToSqlStr(filePath) + "', " + groupSn + ", ?, " + position + ", ?, " + displayPriority + ");";
		db.execSQL(sql, new Object[] { name, time });
		db.close();
		return true;

	}
	public boolean insertBookmark(BookmarkVo vo) {
		// Only path, position and time are used; the vo's name becomes its time, and its group and
		// priority are recomputed.
		return insertBookmark(vo.getPath(), vo.getPosition(), vo.getTime());
	}

	public void deleteBookmarkGroup(String filePath) {
		SQLiteDatabase db = getWritableDatabase();
		deleteBookmarkGroup(db, filePath);
		db.close();
	}

	public void deleteBookmark(int bookmarkSn) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes one row by serial; the remaining rows of its group keep their priorities, so a
		// gap can remain.
		String sql = "DELETE FROM bookmark WHERE bookmark_sn = " + bookmarkSn + ";";
		db.execSQL(sql);
	}

	private void deleteBookmarkGroup(SQLiteDatabase db, String filePath) {
		// Removes every row of the file, that is, the whole group.
		String sql = "DELETE FROM bookmark WHERE file_path = '" + strToSqlStr(filePath) + "'";
		db.execSQL(sql);
	}

	/**
	 * 등록된 북마크 파일리스트 정보를 가져온다.
	 * 이 때 파일이 북마크 테이블에는 있으나 실제로 SD카드에는 삭제가 된 상태인 경우 삭제한다.(북마크 테이블도 같이)
     * return filePath in bookmark group one by one. FileVo has filePath not bookmarkVo.
	 * @return ArrayList<FileVo> listBookmark
	 *
	 */
	public ArrayList<FileVo> getBookmarkList() {
		// Writable because the loop below deletes groups whose file is gone.
		SQLiteDatabase db = getWritableDatabase();
		ArrayList<FileVo> listBookmark = new ArrayList<FileVo>();

		// One row per distinct file_path, ordered by group_sn, which all rows of a group share.
		String sql = "SELECT file_path FROM bookmark " +
				"GROUP BY file_path " +
				"ORDER BY group_sn;";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String filePath = cursor.getString(0);
			// These entries carry only the path, typed MUSIC, with none of the bookmark details.
			FileVo vo = new FileVo(filePath, FileVo.MUSIC);
			listBookmark.add(vo);
		}
		cursor.close();

		// 북마크 삭제가 아닌 다른 경로로 음악이 삭제되어 있는경우 북마크 목록이 화면에 나오면 안 되므로 미리 처리한다.
		for (int i = listBookmark.size() -1 ; i >= 0; i--) {
			// The loop runs backward so that remove(i) shifts only entries already checked.
			File file = listBookmark.get(i).getFile();
			if (file.isFile() == false) {
				deleteBookmarkGroup(db, listBookmark.get(i).getPath());
				listBookmark.remove(i);
			}
		}
		db.close();
		return listBookmark;
	}

	public ArrayList<BookmarkVo> getBookmarkItemList(String filePath) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<BookmarkVo> listBookmark = getBookmarkItemList(db, filePath);
		db.close();
		return listBookmark;
	}
	/**
	 * filePath에 해당하는 bookmark 리스트 정보를 가져온다.
	 * @param db
	 * @param filePath
	 * @return ArrayList<BookmarkVo> listBookmark
	 */
	public ArrayList<BookmarkVo> getBookmarkItemList(SQLiteDatabase db, String filePath) {
		ArrayList<BookmarkVo> listBookmark = new ArrayList<BookmarkVo>();

		String sql = "SELECT bookmark_sn, group_sn, name, file_path, position, time, display_priority " +
				"FROM bookmark " +
				"WHERE file_path = '" + strToSqlStr(filePath) + "'" +
				"ORDER BY display_priority;";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			BookmarkVo vo = cursor2Bookmark(cursor);
			listBookmark.add(vo);
		}
		cursor.close();
		return listBookmark;
	}

	/**
	 * Reads columns by index, so the query must list bookmark_sn, group_sn, name, file_path,
	 * position, time and display_priority in that order.
	 */
	private BookmarkVo cursor2Bookmark(Cursor cursor) {
		int bookmarkSn = cursor.getInt(0);
		int groupSn = cursor.getInt(1);
		String name = cursor.getString(2);
		String filePath = cursor.getString(3);
		int position = cursor.getInt(4);
		String time = cursor.getString(5);
		int displayPriority = cursor.getInt(6);

		BookmarkVo vo = new BookmarkVo(bookmarkSn, groupSn, name, filePath, position, time, displayPriority);
		return vo;
	}

	/**
	 * arrItem에 포함된 명세대로 bookmark 그룹의 순서를 처리한다.(파일단위)
	 * @param arrItem
	 */
	public void modifyGroupPriority(ArrayList<String> arrItem) {
		// An empty list returns before the database is opened.
		if (arrItem.size() == 0) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();

		// Groups are renumbered 0, 1, 2, ... in arrItem order: [b.mp3, a.mp3] gives b's rows 0 and
		// a's rows 1. Files not in arrItem keep their old group_sn.
		int groupSn = 0;
		for (String filePath : arrItem) {
			ArrayList<BookmarkVo> list = getBookmarkItemList(db, filePath);
			for (BookmarkVo vo : list) {
				vo.setGroupSn(groupSn);
			}
			
			// All rows of one file get the same group_sn in a single UPDATE.
			modifyGroupPriority(db, list);
			groupSn++;
		}
		db.close();
	}

	/**
	 * arrItem에 포함된 명세대로 bookmark 아이템의 순서를 처리한다.
	 * @param arrItem
	 */
	public void modifyItemPriority(ArrayList<BookmarkVo> arrItem) {
		// Each vo's display priority is written as it is, so callers set the new values before
		// calling.
		if (arrItem.size() == 0) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		modifyItemPriority(db, arrItem);
		db.close();
	}

	/**
	 * For serials 5 and 8 with priorities 1 and 2 it builds "UPDATE bookmark SET display_priority
	 * = CASE bookmark_sn WHEN 5 THEN 1 WHEN 8 THEN 2 ELSE bookmark_sn END WHERE bookmark_sn in (5
	 * , 8  );". The IN clause limits the change to the listed rows.
	 */
	private void modifyItemPriority(SQLiteDatabase db, ArrayList<BookmarkVo> arrItem) {
		if (arrItem.size() == 0) {
			return;
		}
		String sql = "UPDATE bookmark SET display_priority = CASE bookmark_sn ";

		int i = 0;
		for (i = 0; i < arrItem.size(); i++) {
			BookmarkVo vo = arrItem.get(i);
			sql +=  (" WHEN " + vo.getBookmarkSn() + " THEN " + vo.getDisplayPriority());

		}
		sql += " ELSE bookmark_sn END WHERE bookmark_sn in (";
		for (i = 0; i < arrItem.size(); i++) {
			sql += arrItem.get(i).getBookmarkSn() + " ";
			if (i != arrItem.size() - 1) {
				sql += ", ";
			}
		}
		sql += " );";
		db.execSQL(sql);
	}

	private void modifyGroupPriority(SQLiteDatabase db, ArrayList<BookmarkVo> arrItem) {
		if (arrItem.size() == 0) {
			return;
		}
		// Same CASE-and-IN form as the item version, writing group_sn instead of display_priority.
		String sql = "UPDATE bookmark SET group_sn = CASE bookmark_sn ";

		int i = 0;
		for (i = 0; i < arrItem.size(); i++) {
			BookmarkVo vo = arrItem.get(i);
			sql +=  (" WHEN " + vo.getBookmarkSn() + " THEN " + vo.getGroupSn());

		}
		sql += " ELSE bookmark_sn END WHERE bookmark_sn in (";
		for (i = 0; i < arrItem.size(); i++) {
			sql += arrItem.get(i).getBookmarkSn() + " ";
			if (i != arrItem.size() - 1) {
				sql += ", ";
			}
		}
		sql += " );";
		db.execSQL(sql);
	}

	private int getMaxPriority(SQLiteDatabase db, String filePath) {
		int maxPriority = 0;
		Cursor cursor = db.rawQuery("SELECT max(display_priority) FROM bookmark " +
				"WHERE file_path = '" + strToSqlStr(filePath) + "';", null);
		if (cursor.moveToNext()) {
			maxPriority = cursor.getInt(0);
		}
		cursor.close();
		return maxPriority;
	}

	/**
	 * Compares paths in Java over one row per file, tracking the largest group_sn seen; a match
	 * returns that file's group_sn. With no match it returns the largest plus one: groups 0 and 3
	 * give 4, and an empty table gives 1. This relies on all rows of a file sharing one group_sn.
	 */
	private int getGroupSn(SQLiteDatabase db, String filePath) {
		Cursor cursor = db.rawQuery("SELECT file_path, group_sn " +
				"FROM bookmark " +
				"GROUP BY file_path", null);
		int groupSn = 0;
		int maxGroupSn = 0;
		boolean find = false;
		while (cursor.moveToNext()) {
			if (filePath.equals(cursor.getString(0))) {
				groupSn = cursor.getInt(1);
				find = true;
				break;
			}
			if (cursor.getInt(1) > maxGroupSn) {
				maxGroupSn = cursor.getInt(1);
			}
		}
		cursor.close();
		if (!find) { // DB에 없는 아이템인 경우.
			groupSn = maxGroupSn + 1;
		}
		
		return groupSn;
	}
}
