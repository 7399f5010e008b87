/*
 * Keeps a process-wide store of tracking records in the table defined by TrackDbHelper, using a
 * one-day window: insert stamps each row with the current time, queryRecent returns rows newer
 * than one day, and deleteExpired removes rows older than that. Rows are removed one at a time
 * through deleteByLogId. Each method catches its own exceptions and reports failure through its
 * return value (0, false, or an empty or partial list) instead of throwing.
 */
package com.valdanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdanor.track.TrackDbInfo;

import java.util.ArrayList;
import java.util.List;

public class TrackInfoStore {

    /**
     * Projection used by queryRecent; create_time is read, but fromCursor does not copy it into
     * the result.
     */
    private static final String[] columns = new String[]{"ad_id", "track_link", "track_type", "create_time", "log_id"};

    private final TrackDbHelper dbHelper;

    private static TrackInfoStore instance;

    private TrackInfoStore(Context context) {
        dbHelper = TrackDbHelper.create(context);
    }

    /**
     * The context from the first call builds the helper; contexts passed to later calls are
     * ignored.
     */
    public static TrackInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new TrackInfoStore(context);
        }
        return instance;
    }

    /**
     * The cutoff is now minus 86,400,000 ms (24 hours). For example, at now = 100,000,000 every
     * row with create_time below 13,600,000 is deleted. Returns the deleted row count, or 0 on any
     * exception.
     */
    public int deleteExpired() {
        try {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            String whereClause = "create_time < ?";
            // rows older than one day
            return writableDatabase.delete("track_info_table", whereClause,
                    new String[]{System.currentTimeMillis() - 86400000L + ""});
        } catch (Exception e) {
        }
        return 0;
    }

    public boolean insert(TrackDbInfo trackDbInfo) {
        try {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("log_id", trackDbInfo.getLogId());
            contentValues.put("ad_id", trackDbInfo.getAdId());
            contentValues.put("track_type", Integer.valueOf(trackDbInfo.getTrackType()));
            contentValues.put("track_link", trackDbInfo.getTrackLink());
            contentValues.put("create_time", Long.valueOf(System.currentTimeMillis()));
            // insert returns -1 on error, for example when a second row reuses an existing log_id
            // and breaks the unique constraint.
            if (writableDatabase.insert("track_info_table", null, contentValues) == -1) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean deleteByLogId(String logId) {
        try {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            // delete returns zero or more rows, so this is true even when no row had that log id;
            // false comes only from an exception.
            if (writableDatabase.delete("track_info_table", "log_id = ?", new String[]{logId}) >= 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public List<TrackDbInfo> queryRecent() {
        List<TrackDbInfo> records = new ArrayList<>();
        try {
            // rows created within the last day
            Cursor cursor = dbHelper.getReadableDatabase().query("track_info_table", columns,
                    "create_time > ?",
                    new String[]{System.currentTimeMillis() - 86400000L + ""},
                    null, null, null);
            // If reading throws partway through, the rows collected so far are still returned.
            while (cursor.moveToNext()) {
                records.add(fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return records;
    }

    /**
     * Looks up each column by name and sets a field only when the column is present, leaving that
     * field at its default otherwise.
     */
    private TrackDbInfo fromCursor(Cursor cursor) {
        TrackDbInfo trackDbInfo = new TrackDbInfo();
        int logIdIndex = cursor.getColumnIndex("log_id");
        int adIdIndex = cursor.getColumnIndex("ad_id");
        int trackLinkIndex = cursor.getColumnIndex("track_link");
        int trackTypeIndex = cursor.getColumnIndex("track_type");
        if (logIdIndex >= 0) {
            trackDbInfo.setLogId(cursor.getString(logIdIndex));
        }
        if (adIdIndex >= 0) {
            trackDbInfo.setAdId(cursor.getString(adIdIndex));
        }
        if (trackLinkIndex >= 0) {
            trackDbInfo.setTrackLink(cursor.getString(trackLinkIndex));
        }
        if (trackTypeIndex >= 0) {
            trackDbInfo.setTrackType(cursor.getInt(trackTypeIndex));
        }
        return trackDbInfo;
    }
}
