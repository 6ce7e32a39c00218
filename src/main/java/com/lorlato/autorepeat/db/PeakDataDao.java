/*
 * Keeps one peak_data row per file path and hands out its peak_file_no. saveAnalysisData inserts
 * only when findAnalysisFileNo reports -1 for the path and then returns the new number; for a path
 * already stored it returns -1, not the existing number. findAnalysisFileNo returns the first
 * matching row's number, or -1 when none matches. deleteAllAnalysisData empties the table.
 */
package com.lorlato.autorepeat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PeakDataDao extends SuperDao {

    public PeakDataDao(Context context) {
        super(context);
    }

    public int saveAnalysisData(String filePath) {
        int peakFileNo = -1;
        if (findAnalysisFileNo(filePath) == -1) {
            SQLiteDatabase db = getWritableDatabase();
            String sql = "INSERT INTO peak_data ( file_path ) " + "VALUES ('" + strToSqlStr(filePath) + "');";
            db.execSQL(sql);
            // Looked up again after the insert to read the number the table assigned.
            peakFileNo = findAnalysisFileNo(filePath);
            db.close();
        }
        return peakFileNo;
    }

    public void deleteAllAnalysisData() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "DELETE FROM peak_data; ";
        db.execSQL(sql);
        db.close();
    }

    public int findAnalysisFileNo(String filePath) {
        SQLiteDatabase db = getReadableDatabase();
        int peakFileNo = -1;
        Cursor cursor = db.rawQuery("SELECT peak_file_no FROM peak_data where file_path = '" + strToSqlStr(filePath)
                + "';", null);
        while (cursor.moveToNext()) {
            peakFileNo = cursor.getInt(0);
            break;
        }
        cursor.close();
        db.close();

        return peakFileNo;
    }
}
