/*
 * Keeps the app's SQLite database "AutoRepeatPlayer". onCreate builds five tables and seeds one
 * playlist row. onUpgrade copies playlists, list items, bookmarks and ad records into memory,
 * drops and recreates every table, then writes the copies back. Each save method fills a list the
 * caller passes in and returns a success flag, and the matching restore runs only when that flag
 * is true. peak_data is never read, so it always comes back empty after an upgrade.
 */
package com.lorlato.autorepeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlato.autorepeat.billing.model.AdsManageVo;
import com.lorlato.autorepeat.common.list.model.BookmarkVo;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.common.list.model.PlaylistVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SuperDao extends SQLiteOpenHelper {//SQLiteOpenHelper는 새로운 데이터베이스를 생성함
	/**
	 * Any value higher than the one stored on a device makes the platform call onUpgrade, which
	 * rebuilds all tables.
	 */
	private static final int DB_VERSION = 129;
	
	public SuperDao(Context context) {
		super(context, "AutoRepeatPlayer", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String playlistCreateQuery = new StringBuilder()
						.append("CREATE TABLE ").append("play_list").append(" ( ")
						.append("playlist_sn").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
						.append("list_name").append(" varchar(20) DEFAULT NULL, ")
						.append("display_priority").append(" int(11) NOT NULL); ").toString();

		String listItemCreateQuery = new StringBuilder()
						.append("CREATE TABLE ").append("list_item").append(" ( ")
						.append("item_sn").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
						.append("playlist_sn").append(" int(11) NOT NULL, ")
						.append("display_priority").append(" int(11) NOT NULL, ")
						.append("file_path").append(" varchar(100) DEFAULT NULL, ")
						.append("is_playing").append(" bit DEFAULT 0, ")
						.append("FOREIGN KEY (").append("playlist_sn").append(") ")
						.append("REFERENCES ").append("play_list").append(" (").append("playlist_sn").append(") );").toString();

		String bookmarkCreateQuery = new StringBuilder()
						.append("CREATE TABLE ").append("bookmark").append(" ( ")
						.append("bookmark_sn").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
						.append("group_sn").append(" int(11) NOT NULL, ")
						.append("name").append(" varchar(128), ")
						.append("file_path").append(" VARCHAR(256) NOT NULL, ")
						.append("position").append(" INTEGER NOT NULL, ")
						.append("time").append(" VARCHAR(16) NOT NULL,")
						.append("display_priority").append(" int(11) NOT NULL ")
						.append(");").toString();

		String peakDataCreateQuery = new StringBuilder()
						.append("CREATE TABLE ").append("peak_data").append(" ( ")
						.append("peak_file_no").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
						.append("file_path").append(" VARCHAR(256) NOT NULL ); ")
						.toString();

		String adsManageCreateQuery = new StringBuilder()
				.append("CREATE TABLE ").append("ad_manage").append("(")
				.append("manage_sn").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
				.append("date").append(" VARCHAR(16) NOT NULL, ")
				.append("count").append(" INTEGER NOT NULL, ")
				.append("exposeYn").append(" INTEGER NOT NULL").append(" );")
				.toString();

		db.execSQL(playlistCreateQuery);
		db.execSQL(listItemCreateQuery);
		db.execSQL(bookmarkCreateQuery);
		db.execSQL(peakDataCreateQuery);
		db.execSQL(adsManageCreateQuery);
				
		// The seeded row is the first in a new play_list table, so AUTOINCREMENT gives it
		// playlist_sn 1; savePlaylist relies on that id to skip this row and its items.
		int playlistSn = 1;
		ContentValues curListCV = new ContentValues();
		curListCV.put("list_name", "CurPlayList");
		curListCV.put("display_priority", playlistSn);
		db.insert("play_list", null, curListCV);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			List<PlaylistVo> listPlaylist = new ArrayList<PlaylistVo>();
			List<ItemVo> listItem = new ArrayList<ItemVo>();
			List<BookmarkVo> listBookmark = new ArrayList<BookmarkVo>();
			List<AdsManageVo> listAdsManage = new ArrayList<AdsManageVo>();
			
			// All three reads must happen before any DROP, since the tables are gone afterwards; a
			// false result means that table's rows are discarded rather than partly restored.
			boolean isSavePlaylist = savePlaylist(db, listPlaylist, listItem);
			boolean isSaveBookmark = saveBookmark(db, listBookmark);
			boolean isSaveAdsManage = saveAdsManage(db, listAdsManage);

			// table drop
			db.execSQL("DROP TABLE IF EXISTS " + "list_item");
			db.execSQL("DROP TABLE IF EXISTS " + "play_list");
			db.execSQL("DROP TABLE IF EXISTS " + "bookmark");
			db.execSQL("DROP TABLE IF EXISTS " + "ad_manage");
			db.execSQL("DROP TABLE IF EXISTS " + "peak_data");

			// create
			onCreate(db);

			// restore
			if(isSavePlaylist)
				restorePlaylist(db, listPlaylist, listItem);
			if(isSaveBookmark)
				restoreBookmark(db, listBookmark);
			if(isSaveAdsManage)
				restoreAdsManage(db, listAdsManage);
		}catch (Exception e){
			// Save methods catch their own errors, so this mostly catches failed drops, creates or
			// restores. The tables are rebuilt empty apart from the seeded playlist, so a failed
			// upgrade loses all stored rows instead of leaving some tables restored and others
			// not.
			db.execSQL("DROP TABLE IF EXISTS " + "list_item");
			db.execSQL("DROP TABLE IF EXISTS " + "play_list");
			db.execSQL("DROP TABLE IF EXISTS " + "bookmark");
			db.execSQL("DROP TABLE IF EXISTS " + "peak_data");
			db.execSQL("DROP TABLE IF EXISTS " + "ad_manage");

			onCreate(db);
		}
	}

	/**
	 * Reinserts each saved ad record with its original manage_sn, formats the date back into the
	 * yyyy-MM-dd text that saveAdsManage parsed, and stores exposeYn as 1 or 0.
	 */
	public void restoreAdsManage(SQLiteDatabase db, List<AdsManageVo> listAdsManage) {
		for (AdsManageVo vo : listAdsManage) {
			SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = transFormat.format(vo.getDate());

			String commend = new StringBuilder()
					.append("INSERT INTO ").append("ad_manage").append(" (").append("manage_sn")
					.append(", ").append("date")
					.append(", ").append("count")
					.append(", ").append("exposeYn").append(") ").append("VALUES (")
					.append(vo.getAdManageSn())
					.append(", '").append(strDate).append("'")
					.append(", ").append(vo.getCount())
					.append(", ").append(vo.isExposeYn() ? 1 : 0)
					.append(")").toString();

			db.execSQL(commend);
		}
	}

	/**
	 * Writes each bookmark back with its original bookmark_sn so ids stay the same; name and path
	 * have their single quotes doubled by strToSqlStr.
	 */
	public void restoreBookmark(SQLiteDatabase db, List<BookmarkVo> listBookmark) {
		for (BookmarkVo vo : listBookmark) {
			String commend = "INSERT INTO " + "bookmark"
					+ " (" + "bookmark_sn" + ", " + "group_sn" + ", " + "name" + ", " + "file_path"
					+ ", " + "position" + ", " + "time" + ", " + "display_priority" + ") "
					+ "VALUES ( " + vo.getBookmarkSn() + ", " + vo.getGroupSn() + ", '" + strToSqlStr(vo.getName()) + "', '" + strToSqlStr(vo.getPath()) + "', "
					+ vo.getPosition() + ", '" + vo.getTime() + "', " + vo.getDisplayPriority() + ");";

			db.execSQL(commend);
		}
	}

	/**
	 * Playlists are inserted before their items, and both keep their saved serial numbers, so each
	 * item's playlist_sn still points at its restored playlist. is_playing is not written, so
	 * every restored item takes the column default 0.
	 */
	public void restorePlaylist(SQLiteDatabase db, List<PlaylistVo> listPlaylist, List<ItemVo> listItem) {
		for (PlaylistVo vo : listPlaylist) {
			String commend = "INSERT INTO " + "play_list"
					+ " (" + "playlist_sn" + ", " + "list_name" + ", " + "display_priority" + ") "
					+ "VALUES (" + vo.getPlaylistSn() + ", '" + strToSqlStr(vo.getListName()) + "' , " + vo.getDisplayPriority() + ")";
			db.execSQL(commend);
		}

		for (ItemVo vo : listItem) {
			String commend = "INSERT INTO " + "list_item"
					+ " (" + "item_sn" + ", " + "playlist_sn" + ", " + "display_priority" + ", " + "file_path" + ") "
					+ "VALUES ( " + vo.getItemSn() + ", " + vo.getPlayListSn() + ", " + vo.getDisplayPriority() + ", "
					+ "'" + strToSqlStr(vo.getPath()) + "')";
			db.execSQL(commend);
		}
	}

	/**
	 * Reads every ad_manage row and parses date as yyyy-MM-dd; a missing table leaves the list
	 * empty and still returns true. A query or parse failure is caught and returns false, so rows
	 * already added to the list are not restored.
	 */
	public boolean saveAdsManage(SQLiteDatabase db, List<AdsManageVo> listAdsManage) throws ParseException {
		boolean isSuccess = true;
		Cursor cursor = null;
		try {
			if (isExistsTable(db, "ad_manage") == true) {
				String commend = "SELECT " + "manage_sn" + ", " + "date" + ", "
						+ "count" + ", " + "exposeYn"
						+ " FROM " + "ad_manage" + ";";

				cursor = db.rawQuery(commend, null);

				while (cursor.moveToNext()) {
					int indx = 0;
					int adManageSn = cursor.getInt(indx++);
					SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date date = transFormat.parse(cursor.getString(indx++));
					int count = cursor.getInt(indx++);
					boolean exposeYn = cursor.getInt(indx++) == 1;

					AdsManageVo vo = new AdsManageVo(adManageSn, date, count, exposeYn);
					listAdsManage.add(vo);
				}
			}
		} catch (Exception e) {
			isSuccess = false;
		}
		// Closed outside the try so the cursor is released on failure as well.
		if (cursor != null) {
			cursor.close();
		}

		return isSuccess;
	}

	public boolean saveBookmark(SQLiteDatabase db, List<BookmarkVo> listBookmark) {
		boolean isSuccess = true;

		try {
			if (isExistsTable(db, "bookmark")) {
				String commend = "SELECT " + "bookmark_sn" + ", " + "group_sn" + ", " + "name" + ", " + "file_path"
						+ ", " + "position" + ", " + "time" + ", " + "display_priority"
						+ " FROM " + "bookmark" + ";";

				Cursor cursor = db.rawQuery(commend, null);

				while (cursor.moveToNext()) {
					int indx = 0;
					// Java evaluates the arguments left to right, so indx++ hands them columns 0
					// through 6 in SELECT order: bookmark_sn, group_sn, name, file_path, position,
					// time, display_priority.
					BookmarkVo vo = new BookmarkVo(cursor.getInt(indx++), cursor.getInt(indx++), cursor.getString(indx++), cursor.getString(indx++),
							cursor.getInt(indx++), cursor.getString(indx++), cursor.getInt(indx++));

					listBookmark.add(vo);
				}
				cursor.close();
			}
		} catch (Exception e) {
			isSuccess = false;
		}

		return isSuccess;
	}

	public boolean savePlaylist(SQLiteDatabase db, List<PlaylistVo> listPlaylist, List<ItemVo> listItem) {
		boolean isSuccess = true;

		try {
			// Items of playlist 1 (the seeded CurPlayList) are skipped, as is that playlist in the
			// next query, because onCreate inserts it again with the same id.
			if (isExistsTable(db, "list_item")) {
				String commend = "SELECT " + "item_sn" + ", " + "playlist_sn" + ", " + "display_priority" + ", "
						+ "file_path" + " FROM " + "list_item" + " WHERE " + "playlist_sn" + " != 1;";

				Cursor cursor = db.rawQuery(commend, null);

				while (cursor.moveToNext()) {
					int indx = 0;

					// The constructor receives playlist_sn (column 1) before item_sn (column 0),
					// then display_priority and file_path.
					ItemVo vo = new ItemVo(cursor.getInt(indx + 1), cursor.getInt(indx), cursor.getInt(indx + 2), cursor.getString(indx + 3));
					listItem.add(vo);
				}
				cursor.close();
			}

			if (isExistsTable(db, "play_list")) {
				String commend = "SELECT " + "playlist_sn" + ", " + "list_name" + ", " + "display_priority"
						+ " FROM " + "play_list" + " WHERE " + "playlist_sn" + " != 1;";

				Cursor cursor = db.rawQuery(commend, null);

				while (cursor.moveToNext()) {
					int indx = 0;
					PlaylistVo vo = new PlaylistVo(cursor.getInt(indx), cursor.getString(indx + 1), cursor.getInt(indx + 2));
					listPlaylist.add(vo);
				}
				cursor.close();
			}
		} catch (Exception e) {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Looks the name up in sqlite_master; any returned row means the table exists.
	 */
	private boolean isExistsTable(SQLiteDatabase db, String tableName) {
		boolean isExist = false;

		String commend = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + tableName + "';";
		Cursor cursor = db.rawQuery(commend, null);

		if (cursor != null) {
			isExist = (cursor.moveToNext() ? true : false);
		}

		cursor.close();
		return isExist;
	}
	
	/**
	 * Doubles each single quote so the value fits inside a quoted SQL literal, e.g. Tom's becomes
	 * Tom''s; name must not be null, since replace is called on it.
	 */
	protected String strToSqlStr(String name) {
		return name.replace("'", "''");
	}
}
