/*
 * Stores records of audio files in a SQLite table and maps rows to RecordFileInfo objects, newest
 * first. Each method opens the database through getWritableDatabase; insert, list and delete close
 * it again before returning, while rename leaves it open.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.audio.model.RecordFileInfo;

import java.util.ArrayList;
import java.util.List;

public class AudioDatabase extends SQLiteOpenHelper {
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
        // Size and duration are stored as text, and SQLite fills timestamp with the current UTC
        // time as YYYY-MM-DD HH:MM:SS when a row is inserted.
        database.execSQL("CREATE TABLE audios(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,path TEXT,size TEXT,duration TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)");
    }

    public AudioDatabase(Context context) {
        super(context, "audio_db", null, 1);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops the table with all its rows before recreating it.
        database.execSQL("DROP TABLE IF EXISTS audios");
        onCreate(database);
    }

    public long insertAudio(String name, String path, String size, String duration) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("path", path);
        contentValues.put("size", size);
        contentValues.put("duration", duration);
        // insert returns the new row id, or -1 when the row could not be written.
        long id = writableDatabase.insert("audios", null, contentValues);
        writableDatabase.close();
        return id;
    }

    public void renameAudio(int id, String name) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        writableDatabase.update("audios", contentValues, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * SuppressLint covers getColumnIndex possibly returning -1; every name read here is a column
     * created in onCreate.
     */
    @SuppressLint("Range")
    public List<RecordFileInfo> getAudios() {
        List<RecordFileInfo> audios = new ArrayList<>();
        // Rows inserted within the same second share a timestamp, so this query does not fix their
        // relative order.
        Cursor cursor = getWritableDatabase().rawQuery("SELECT  * FROM audios ORDER BY timestamp DESC", null);
        if (cursor.moveToFirst()) {
            do {
                RecordFileInfo recordFileInfo = new RecordFileInfo();
                recordFileInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                recordFileInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                recordFileInfo.setPath(cursor.getString(cursor.getColumnIndex("path")));
                recordFileInfo.setSize(cursor.getString(cursor.getColumnIndex("size")));
                recordFileInfo.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                recordFileInfo.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                audios.add(recordFileInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        getWritableDatabase().close();
        return audios;
    }

    public void deleteAudio(int id) {
        // The id is an int, so only digits and a minus sign can reach the concatenated SQL.
        String sql = "DELETE FROM audios WHERE id=" + id;
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL(sql);
        writableDatabase.close();
    }
}
