/*
 * Opens an SQLite database holding one table of tracking rows, each with an ad id, a unique
 * 32-character log id, a type, a link and a creation time. A version change in either direction
 * drops the table and recreates it empty.
 */
package com.valdanor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrackDbHelper extends SQLiteOpenHelper {

    private TrackDbHelper(Context context) {
        super(context, "Amiibo.db", null, 1);
    }

    public static TrackDbHelper create(Context context) {
        return new TrackDbHelper(context);
    }

    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE track_info_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id TEXT not null, log_id CHAR(32) unique not null, track_type TINYINT not null, track_link TEXT not null, create_time BIGINT not null )");
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS track_info_table");
        onCreate(database);
    }

    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Downgrades reuse the upgrade path, so the stored rows are discarded and the table is
        // rebuilt at the current schema.
        onUpgrade(database, oldVersion, newVersion);
    }
}
