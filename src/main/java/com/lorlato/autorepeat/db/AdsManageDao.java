/*
 * Stores ad state in the ad_manage table: a date kept as yyyy-MM-dd text, a count and an exposure
 * flag stored as 1 or 0. select reads the first row; when the table is empty it first inserts one
 * for today with count 0 and flag false. update writes a row back, matched by its manage_sn. The
 * public methods without a database argument open their own connection and close it.
 */
package com.lorlato.autorepeat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorlato.autorepeat.billing.model.AdsManageVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdsManageDao extends SuperDao {
	private String SELECT = "SELECT manage_sn, date, count, exposeYn FROM ad_manage ";

	public AdsManageDao(Context context) {
		super(context);
	}

	public void insert(AdsManageVo vo) {
		SQLiteDatabase db = getWritableDatabase();
		insert(db, vo);
		db.close();
	}

	public void insert(SQLiteDatabase db, AdsManageVo vo) {
		// The time of day is dropped; only the yyyy-MM-dd part of vo's date is written.
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = vo.getDate();
		String today = transFormat.format(date);
		int i = vo.isExposeYn() ? 1 : 0;
		String insert = "INSERT INTO ad_manage (date, count, exposeYn) VALUES ('" + today + "', " + vo.getCount() + ", " + i + ");";
		db.execSQL(insert);
	}

	/**
	 * Throws ParseException when the stored date text is not in yyyy-MM-dd form.
	 */
	public AdsManageVo select() throws ParseException {
		AdsManageVo vo = null;
		SQLiteDatabase db = getWritableDatabase();
		String sql = SELECT;
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");

		Cursor cursor = db.rawQuery(sql, null);

		// 첫 사용자. 오늘 날짜로 행을 추가한다.
		if (cursor.getCount() == 0) {
			cursor.close();

			Date today = new Date();
			// Formatting and then parsing trims today to midnight, the same value a later read
			// parses back from the stored text.
			today = transFormat.parse(transFormat.format(today));
			vo = new AdsManageVo(today, 0, false);
			insert(db, vo);
			db.close();
			// Read back so the row comes with its manage_sn, which update matches on.
			vo = select();
		} else if (cursor != null && cursor.moveToNext()) {
			// Only the first row is read, with columns taken by index in the order of the SELECT
			// string.
			int manageSn = cursor.getInt(0);
			String strDate = cursor.getString(1);
			Log.w("hama", "database get Date is " + strDate);
			Date date = transFormat.parse(strDate);
			int count = cursor.getInt(2);
			boolean exposeYn = cursor.getInt(3) == 1 ? true : false;
			vo = new AdsManageVo(manageSn, date, count, exposeYn);
			cursor.close();
			db.close();
		}
		return vo;
	}

	public void update(AdsManageVo vo) {
		SQLiteDatabase db = getWritableDatabase();
		Date date = vo.getDate();
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = transFormat.format(date);

		// Rewrites date, count and flag together, so callers pass the full state rather than only
		// the changed field.
		String sql = "UPDATE ad_manage SET date = '" + strDate + "'"
				+ ", count = " + vo.getCount()
				+ ", exposeYn = " + (vo.isExposeYn() ? 1 : 0) + " "
				+ "WHERE manage_sn = " + vo.getAdManageSn() + ";";

		db.execSQL(sql);
		db.close();
	}
}
