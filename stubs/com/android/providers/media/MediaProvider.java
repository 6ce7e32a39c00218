// Stand-in for the device's media database (Android's MediaProvider behind MediaStore), which
// Robolectric lacks. The start and the tests register it; the app's manifest never names it.
// It keeps only the external audio table, in step with the sound files on external storage: each
// query first adds rows for sound files that have none yet. Rows of vanished files stay until the
// app deletes them by id, as it does after deleting or moving a file.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class MediaProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
				+ "_display_name TEXT, artist TEXT, is_music INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		scan(Environment.getExternalStorageDirectory());
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	// Adds a row for each sound file under dir that has no row yet. Hidden names are skipped, as
	// the media scanner skips them.
	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.getName().startsWith(".")) {
				continue;
			} else if (f.isDirectory()) {
				scan(f);
			} else if (f.getName().matches(".*\\.(mp3|wav|m4a|ogg)")) {
				ContentValues cv = new ContentValues();
				cv.put("_data", f.getPath());
				cv.put("_display_name", f.getName());
				cv.put("is_music", 1);
				db.insertWithOnConflict("audio", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	// Only content://media/external/audio/media/<id> is deleted by the app.
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("audio", "_id=?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
