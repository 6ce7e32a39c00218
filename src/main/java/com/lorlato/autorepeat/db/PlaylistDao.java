/*
 * Reads and writes playlists and their file entries in two SQLite tables, play_list and list_item,
 * each ordered by display_priority. Public methods get a handle from the inherited
 * getReadableDatabase or getWritableDatabase, run their queries and close it, while private
 * helpers take an already open handle so one caller can chain several steps on it. The playlist
 * with playlist_sn 1 acts as the current playlist: many queries hard-code it and cursor2Item tags
 * every item with it. An is_playing flag on list_item marks the playing entry; checkPlay sets it,
 * selectIsPlaying reads it and getNextPlayFile steps from it. Several reads delete entries whose
 * file is no longer on disk.
 */
package com.lorlato.autorepeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorlato.autorepeat.common.list.model.FileVo;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.common.list.model.PlaylistVo;
import com.lorlato.autorepeat.exception.PlayListInsertException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistDao extends SuperDao {
	/**
	 * Column order here matches the indexes cursor2Playlist reads: 0 playlist_sn, 1 list_name, 2
	 * display_priority; the trailing space lets "FROM ..." be appended directly.
	 */
	private final static String SELECT_PLAYLIST = "SELECT playlist_sn, list_name, display_priority ";
	/**
	 * Column order matches cursor2Item: 0 file_path, 1 item_sn, 2 display_priority.
	 */
	private final static String SELECT_ITEM = "SELECT file_path, item_sn, display_priority ";
	
	public PlaylistDao(Context context) {
		super(context);
	}
	
	/**
	 * Returns every playlist sorted by ascending display_priority; since all columns are selected,
	 * indexes 0 to 2 rely on the table's own column order being sn, name, priority.
	 */
	public ArrayList<PlaylistVo> getPlayLists() {
		ArrayList<PlaylistVo> playLists = new ArrayList<PlaylistVo>();
		SQLiteDatabase readDb = getReadableDatabase();
		
		Cursor cursor = readDb.query("play_list", null, null, null, null, null, "display_priority");
		
		PlaylistVo playList;
		int playlistSn;
		String listName;
		int displayPriority;
		while ( cursor.moveToNext() ) {
			playlistSn = cursor.getInt(0);
			listName = cursor.getString(1);
			displayPriority = cursor.getInt(2);
			
			playList = new PlaylistVo(playlistSn, listName, displayPriority);
			playLists.add(playList);
		}
		
		cursor.close();
		readDb.close();
		return playLists;
	}
	
	public PlaylistVo getPlayList(int playlistSn) {
		PlaylistVo playlist = null;
		SQLiteDatabase db = getReadableDatabase();
		
		// The int id is concatenated into the SQL; null is returned when no row has it.
		String sql = SELECT_PLAYLIST + "FROM play_list WHERE playlist_sn = " + playlistSn + ";";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			playlist = cursor2Playlist(cursor);
		}
		
		cursor.close();
		db.close();
		return playlist;
	}
	
	/**
	 * The name is bound as an argument; the first matching row is returned, or null.
	 */
	public PlaylistVo getPlayList(String listName) {
		PlaylistVo playlist = null;
		SQLiteDatabase db = getReadableDatabase();
		
		String sql = SELECT_PLAYLIST + "FROM play_list WHERE list_name = ?;";
		Cursor cursor = db.rawQuery(sql, new String[] { listName });
		if (cursor.moveToNext()) {
			playlist = cursor2Playlist(cursor);
		}
		
		cursor.close();
		db.close();
		return playlist;
	}
	
	/**
	 * A name already in play_list closes the handle and throws PlayListInsertException; otherwise
	 * the list goes after the highest priority, e.g. existing priorities 1, 2, 3 give 4. The
	 * result is the row id from insert, which is -1 if the insert fails.
	 */
	public long createPlayList(String listName) throws PlayListInsertException {
		long playlistSn = -1;
		SQLiteDatabase db = getWritableDatabase();
		
		if (!isPlayListCreatable(db, listName)) {
			db.close();
			throw new PlayListInsertException();
		}
		
		int insertPriority = getPlayListMaxPriority(db) + 1;
		ContentValues cv = new ContentValues();
		cv.put("list_name", listName);
		cv.put("display_priority", insertPriority);
		
		playlistSn = db.insert("play_list", null, cv);
		
		db.close();
		return playlistSn;
	}
	
	/**
	 * The current playlist is fixed as id 1; only the id is set, other fields keep their defaults.
	 */
	public PlaylistVo getCurPlayList() {
		PlaylistVo playlist = new PlaylistVo();
		playlist.setPlaylistSn(1);
		return playlist;
	}
	
	/**
	 * 현재 플레이 리스트에서 주어진 경로의 파일을 찾음
	 * @param path
	 */
	public ItemVo findInCurPlaylist(String path) {
		ItemVo testPlayFile = null;
		SQLiteDatabase db = getWritableDatabase();
		// Searches only playlist 1; the path goes through strToSqlStr before being placed inside
		// the quoted literal. The first matching row is returned, or null, without checking the
		// file on disk.
		String sql = SELECT_ITEM + "FROM list_item WHERE playlist_sn = " + 1 + " AND file_path = '" + strToSqlStr(path) + "'";
		
		Log.d("hama", "findInCurPlaylist) " + sql );
		Cursor cursor = db.rawQuery(sql, null);
		if ( cursor.getCount() == 0) { //재생할 목록이 없을때
			cursor.close();
			testPlayFile = null;
		} else {
			if (cursor != null && cursor.moveToNext()) { //재생할 파일이 있을때
				testPlayFile = cursor2Item(cursor);
				cursor.close();
			} else {
				cursor.close();
			}
		}
		db.close();
		return testPlayFile;
	}
	
	public ItemVo selectTopPriority() {
		ItemVo playFile = null;
		SQLiteDatabase db = getReadableDatabase();
		
		playFile = selectTopPriority(db);
		db.close();
		
		return playFile;
	}
	
	private ItemVo selectTopPriority(SQLiteDatabase db) {
		ItemVo playFile = null;
		
		// The subquery finds the lowest priority in playlist 1; if several rows share it, the
		// first row the cursor returns is used, and an empty playlist gives null.
		String sql = SELECT_ITEM + "FROM list_item WHERE playlist_sn = " + 1 
				+ " AND display_priority = (SELECT MIN(display_priority) FROM list_item WHERE playlist_SN = " + 1 + ");";
		Cursor cursor = db.rawQuery(sql, null);
		if ( cursor.getCount() == 0) { //재생할 목록이 없을때
			cursor.close();
			playFile = null;
		} else {
			if (cursor != null && cursor.moveToNext()) {
				//재생할 파일이 있을때
				playFile = cursor2Item(cursor);
				cursor.close();
			} else {
				cursor.close();
			}
		}
		
		return playFile;
	}
	
	public ArrayList<ItemVo> getFileListFromPlayList(PlaylistVo playlist) {
		ArrayList<ItemVo> fileList = new ArrayList<ItemVo>();
		SQLiteDatabase db = getReadableDatabase();
		
		int playlistSn;
		int itemSn;
		int displayPriority;
		String filePath;
		boolean isPlaying;
		
		String[] whereArgs = { playlist.getPlaylistSn() + "" };
		Cursor cursor = db.query("list_item", null, "playlist_sn = ?", whereArgs, null, null, "display_priority");
		while ( cursor.moveToNext() ) {
			// All columns are read by position: item_sn, playlist_sn, display_priority, file_path,
			// is_playing, where only a stored 1 counts as playing.
			itemSn = cursor.getInt(0);
			playlistSn = cursor.getInt(1);
			displayPriority = cursor.getInt(2);
			filePath = cursor.getString(3);
			isPlaying = (cursor.getInt(4)==1)?true:false;
			
			File file = new File(filePath);
			// An entry whose path is not a regular file is deleted through deleteFileFromPlaylist,
			// which opens and closes a handle of its own, and is skipped, so the list holds only
			// existing files.
			if (!file.isFile()) {
				deleteFileFromPlaylist(itemSn);
				continue;
			}
			
			fileList.add(new ItemVo(playlistSn, itemSn, displayPriority, filePath, isPlaying));
		}
		cursor.close();
		db.close();
		
		return fileList;
	}
	
	public ArrayList<ItemVo> getFileListFromPlayList(int playlistSn) {
		// Only the id is read by the overload; the empty name and priority 0 are placeholders.
		return getFileListFromPlayList(new PlaylistVo(playlistSn, "", 0));
	}
	
	/**
	 * 현재 플레이 파일을 알아내기 위한 코드
	 */
	public ItemVo getCurPlayFile() {
		ItemVo playFile = null;
		SQLiteDatabase db = getReadableDatabase();
		
		// selectIsPlaying can also change rows, not only read them.
		playFile = selectIsPlaying(db);
		db.close();
		
		return playFile;
	}
	
	/**
	 * 다음 플레이 파일을 알아내기 위한 코드
	 */
	public ItemVo getNextPlayFile() {
		ItemVo playFile = null;
		SQLiteDatabase db = getReadableDatabase();
		
		// The next file is the playlist 1 row whose priority is exactly the playing row's plus
		// one, e.g. playing at 4 looks for 5; gaps are not skipped, and with no playing row the
		// subquery yields NULL so nothing matches and null is returned.
		String sql = SELECT_ITEM + "FROM list_item WHERE display_priority = (" +
				"(SELECT display_priority FROM list_item WHERE is_playing = 1) + 1" +
				") AND playlist_sn = " + 1 + ";";
		Cursor cursor = db.rawQuery(sql, null);
		if ( cursor.getCount() == 0) { //재생할 목록이 없을때
			cursor.close();
			playFile = null;
		} else {
			while (cursor.moveToNext()) {
				File nextFile = new File(cursor.getString(0));
				// A row whose file is missing is deleted and the loop goes on; null is returned if
				// no listed file exists.
				if (nextFile.isFile()) {
					playFile = cursor2Item(cursor);
					cursor.close();
					db.close();
					return playFile;
				} else {
					deleteFileFromPlaylist(cursor.getInt(1));
				}
			}
			cursor.close();
			db.close();
		}
		
		return playFile;
	}
	
	/**
	 * 주어진 항목을 현재 플레이파일로 함
	 * @param file
	 */
	public void checkPlay(ItemVo file) {
		if (file != null) {
			checkPlay(file.getItemSn());
		}
	}
	
	public void checkPlay(int itemSn) {
		SQLiteDatabase db = getWritableDatabase();
		// The flag is cleared on every row of every playlist first, so at most this one row is
		// flagged afterwards; an unknown itemSn leaves none flagged.
		clearIsPlaying(db);
		
		String sql = "UPDATE list_item SET is_playing = 1 WHERE item_sn = " + itemSn + ";";
		db.execSQL(sql);
		db.close();
	}
	
	public void clearIsPlaying() {
		SQLiteDatabase db = getWritableDatabase();
		clearIsPlaying(db);
		db.close();
	}
	
	private void clearPlayList(SQLiteDatabase db) {
		// Always empties playlist 1, whatever the current playlist object says.
		String sql = "DELETE FROM list_item WHERE playlist_sn = " + 1 + ";";
		db.execSQL(sql);
	}
	
	public void insertFileToCurPlayList(List<FileVo> fileList) {
		SQLiteDatabase db = getWritableDatabase();
		PlaylistVo playlist = this.getCurPlayList();
		// Clearing before inserting on the same handle makes the new priorities continue from the
		// emptied list's maximum rather than from the old entries.
		clearPlayList(db);
		insertFileToPlayList(db, playlist, fileList);
		db.close();
	}
	
	public void insertFileToPlayList(PlaylistVo playlist, ArrayList<FileVo> fileList) {
		SQLiteDatabase db = getWritableDatabase();
		insertFileToPlayList(db, playlist, fileList);
		db.close();
	}
	
	private void insertFileToPlayList(SQLiteDatabase db, PlaylistVo playlist, List<FileVo> fileList) {
		// A null or empty list inserts nothing.
		if (fileList == null || fileList.size() == 0) { return; }
		
		// One multi-row INSERT whose priorities continue from the playlist's maximum, e.g. max 5
		// and three files give 6, 7, 8; is_playing is not set here.
		int insertPriority = getItemMaxPriority(db, playlist.getPlaylistSn()) + 1;
		String sql = "INSERT INTO list_item (playlist_sn, display_priority, file_path) VALUES ";
		for (int i=0; i<fileList.size(); i++) {
			if (i != 0) { sql += ", "; }
			sql += "(" + playlist.getPlaylistSn() + ", " + insertPriority++ + ", '" + strToSqlStr(fileList.get(i).getPath()) +"')";
		}
		
		sql += ";";
		db.execSQL(sql);
	}
	
	public void deleteFileFromPlaylist(int itemSn) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "DELETE FROM list_item WHERE item_sn = " + itemSn + ";";
		db.execSQL(sql);
		db.close();
	}
	
	public void deleteFileFromPlaylist(ItemVo file) {
		deleteFileFromPlaylist(file.getItemSn());
	}
	
	/**
	 * Builds an OR chain, e.g. items 3 and 8 give "DELETE FROM list_item WHERE item_sn = 3 OR
	 * item_sn = 8"; a null or empty list just closes the handle.
	 */
	public void deleteFileFromPlaylist(ArrayList<ItemVo> fileList) {
		SQLiteDatabase db = getWritableDatabase();
		
		if (fileList == null || fileList.size() < 1) {
			db.close();
			return;
		}
		
		String sql = "DELETE FROM list_item WHERE ";
		for (int i=0; i<fileList.size(); i++) {
			if (i != 0) { sql += " OR "; }
			sql += "item_sn = "+ fileList.get(i).getItemSn();
		}
		db.execSQL(sql);
		
		db.close();
	}
	
	public void deletePlaylist(PlaylistVo playlist) {
		SQLiteDatabase db = getWritableDatabase();
		// Items of the playlist are removed before the play_list row itself.
		clearPlayList(db, playlist);
		
		String sql = "DELETE FROM play_list WHERE playlist_sn = " + playlist.getPlaylistSn() + ";";
		db.execSQL(sql);
		db.close();
	}
	
	public void modifyPlayList(PlaylistVo playlist, ArrayList<FileVo> fileList) {
		SQLiteDatabase db = getWritableDatabase();
		clearPlayList(db, playlist);
		// Clearing uses this method's handle, but inserting goes through the public overload,
		// which opens and closes its own.
		insertFileToPlayList(playlist, fileList);
		db.close();
	}
	
	/**
	 * list_item 의 display priority 변경
	 * @param arrItem
	 */
	public void modifyItemPriority(ArrayList<ItemVo> arrItem) {
		if (arrItem.size() == 0) { return ; }
		
		SQLiteDatabase db = getWritableDatabase();
		
		// One UPDATE sets each listed item's priority, e.g. items 7 (priority 2) and 9 (priority
		// 1) give "CASE item_sn WHEN 7 THEN 2 WHEN 9 THEN 1 ELSE item_sn END".
		String sql = "UPDATE list_item SET display_priority = CASE item_sn ";
		ItemVo item;
		for (int i = 0; i < arrItem.size(); i++) {
			item = arrItem.get(i);
			sql += " WHEN " + item.getItemSn() + " THEN " + item.getDisplayPriority();
		}
		sql += " ELSE item_sn END ";

		if (arrItem.size() > 0) {
			// The IN list limits the update to the items passed, e.g. "WHERE item_sn in (7 , 9
			// )", so other rows keep their priority.
			sql += "WHERE item_sn in (";
			for (int i = 0; i < arrItem.size(); i++) {
				sql += arrItem.get(i).getItemSn() + " ";
				// 마지막 보다 작을때
				if (i != arrItem.size() - 1) {
					sql += ", ";
				}
			}
			sql += " )";
		}

		sql += ";";
		db.execSQL(sql);

		db.close();
	}
	
	/**
	 * Play_list 의 display priority 변경
	 * @param arrPlaylist
	 */
	public void modifyPlaylistPriority(ArrayList<PlaylistVo> arrPlaylist) {
		if (arrPlaylist.size() == 0) { return ; }
		
		SQLiteDatabase db = getWritableDatabase();
		
		// Same CASE and IN scheme as modifyItemPriority, keyed on playlist_sn.
		String sql = "UPDATE play_list SET display_priority = CASE playlist_sn ";
		PlaylistVo playlist;
		for (int i = 0; i < arrPlaylist.size(); i++) {
			playlist = arrPlaylist.get(i);
			sql += " WHEN " + playlist.getPlaylistSn() + " THEN " + playlist.getDisplayPriority();
		}
		sql += " ELSE playlist_sn END ";

		if (arrPlaylist.size() > 0) {
			sql += "WHERE playlist_sn in (";
			for (int i = 0; i < arrPlaylist.size(); i++) {
				sql += arrPlaylist.get(i).getPlaylistSn() + " ";
				// 마지막 보다 작을때
				if (i != arrPlaylist.size() - 1) {
					sql += ", ";
				}
			}
			sql += " )";
		}

		sql += ";";
		db.execSQL(sql);

		db.close();
	}
	
	/**
	 * Cursor 객체를 PlaylistVo 로
	 * @param cursor
	 */
	private PlaylistVo cursor2Playlist(Cursor cursor) {
		PlaylistVo playlist = new PlaylistVo();
		// Reads the positions laid out by SELECT_PLAYLIST.
		playlist.setPlaylistSn(cursor.getInt(0));
		playlist.setListName(cursor.getString(1));
		playlist.setDisplayPriority(cursor.getInt(2));
		return playlist;
	}
	
	/**
	 * Cursor 객체를 ItemVo로 변환함
	 * @param cursor
	 */
	private ItemVo cursor2Item(Cursor cursor) {
		String filePath;
		int itemSn;
		int displayPriority;
		
		filePath = cursor.getString(0);
		itemSn = cursor.getInt(1);
		displayPriority = cursor.getInt(2);
		
		// The playlist id is always 1 whatever the row holds, and the playing state is not read.
		ItemVo playFile = new ItemVo(1, itemSn, displayPriority, filePath);
		
		return playFile;
	}
	
	/**
	 * 플레이 리스트의 항목을 모두 삭제함
	 * @param objPlayList
	 */
	private int clearPlayList(SQLiteDatabase db, PlaylistVo objPlayList) {
		// Deletes every item of the given playlist by bound id and returns how many rows went,
		// which is also logged.
		String whereArgs[] = { objPlayList.getPlaylistSn() + ""};
		
		int result = db.delete(
				"list_item", 
				"playlist_sn=?",
				whereArgs);
		Log.d("HAMA", "clearPlayList.. delete " + result + " items");
		return result;
	}
	
	/**
	 * 최대 플레이 리스트 우선순위값을 반환 (새로운 플레이 리스트를 생성할때 사용함)
	 */
	private int getPlayListMaxPriority(SQLiteDatabase db) {
		int maxPriority = 0;
		// An aggregate without GROUP BY returns one row even on an empty table, so moveToNext
		// succeeds whenever the query runs.
		String sql = "SELECT max(display_priority) FROM play_list;";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			maxPriority = cursor.getInt(0);
		}
		
		cursor.close();
		return maxPriority;
	}
	
	private int getItemMaxPriority(SQLiteDatabase db, int playlistSn) {
		int maxPriority = 0;
		// Same as getPlayListMaxPriority, but within one playlist's items.
		String sql = "SELECT max(display_priority) FROM list_item WHERE playlist_sn = " + playlistSn;
		
		Cursor cursor = db.rawQuery(sql, null);
		
		if (cursor.moveToNext()) {
			maxPriority = cursor.getInt(0);
		}
		
		cursor.close();
		return maxPriority;
	}
	
	/**
	 * 해당 플레이리스트를 생성할수 있는지 확인함
	 */
	private boolean isPlayListCreatable(SQLiteDatabase db, String listName) {
		boolean isAbleCreate = true;
		
		String[] whereArgs = {listName};
		String whereClause = "list_name=?";
		// True only when no play_list row has exactly this name.
		Cursor cursor = db.query("play_list", null, whereClause, whereArgs, null, null, null);
		if (cursor.getCount() > 0) {
			isAbleCreate = false;
		}
		cursor.close();
		
		return isAbleCreate;
	}
	
	/**
	 * 현재 플레이 되고 있는 파일을 알아냄
	 * 
	 * @param db
	 */
	private ItemVo selectIsPlaying(SQLiteDatabase db) {
		ItemVo playFile = null;
		// Looks only for flagged rows in playlist 1.
		String sql = SELECT_ITEM + "FROM list_item WHERE is_playing = 1 AND playlist_sn = " + 1 + ";";
		Cursor cursor = db.rawQuery(sql, null);
		// With two or more flagged rows, the flag is cleared on every row of every playlist and
		// null is returned, so the next checkPlay starts from a clean state.
		if (cursor.getCount() > 1) { //2개 이상 체크되어 있을때 모던 선택 해제
			db.execSQL("UPDATE list_item SET is_playing = 0");
			cursor.close();
			cursor = null;
		}
		
		if (cursor != null && cursor.moveToNext()) { //재생할 파일이 있을때
			playFile = cursor2Item(cursor);
			// An entry whose file is missing is deleted, yet the item is still returned to the
			// caller.
			if (!playFile.getFile().isFile()) {
				deleteFileFromPlaylist(playFile.getItemSn());
			}
			cursor.close();
		}
		else if (cursor != null) {
			cursor.close();
		}
		
		return playFile;
	}
	
	/**
	 * 현재 플레이 되고 있는 파일 체크를 모두 해제
	 * 
	 * @param db
	 */
	private void clearIsPlaying(SQLiteDatabase db) {
		// Resets the flag on all rows regardless of playlist.
		db.execSQL("UPDATE list_item SET is_playing = 0");
	}
}
