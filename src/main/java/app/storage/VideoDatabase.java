/*
 * Stores two kinds of records in the SQLite database videos_db. The notes table holds name, path,
 * size, wh and duration and is read back as RecordFile; the notess table holds only name and path
 * and is read back as NoteInfo. Each table has its own insert, list, rename and delete methods
 * built the same way, and SQLite gives every row an auto-increment id and a creation timestamp.
 * Lists come back newest first. Each call opens the database through getWritableDatabase, and most
 * close it before returning.
 */
package app.storage;

import app.audio.model.NoteInfo;
import app.audio.model.RecordFile;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops both tables together
     * with all their rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "videos_db";

    // Constructor
    public VideoDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Method is called during database creation
    @Override
    public void onCreate(SQLiteDatabase db) {
        // timestamp defaults to SQLite's CURRENT_TIMESTAMP, UTC text in the form YYYY-MM-DD
        // HH:MM:SS, so sorting it as text also sorts it by time.
        db.execSQL("CREATE TABLE notes(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "path TEXT," +
                "size TEXT," +
                "wh TEXT," +
                "duration TEXT," +
                "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")");
        // notess has no size, wh or duration columns, and getNotessList reads only the four
        // columns it does have.
        db.execSQL("CREATE TABLE notess(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "path TEXT," +
                "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")");
    }

    // Create/Insert Data
    public long insertNotess(String name, String path) {
        // Returns the new row id from db.insert, or -1 if SQLite refuses the row; id and timestamp
        // are filled in by the column defaults.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);

        // Inserting Row
        long id = db.insert("notess", null, values);
        db.close();
        return id;
    }

    // Create/Insert Data
    public long insertNotes(String name, String path, String size, String wh, String duration) {
        // All five values are stored as TEXT, so size, wh and duration keep whatever format the
        // caller passes in.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        values.put("size", size);
        values.put("wh", wh);
        values.put("duration", duration);

        // Inserting Row
        long id = db.insert("notes", null, values);
        db.close();
        return id;
    }

    // Read Data
    @SuppressLint("Range")
    public List<NoteInfo> getNotessList() {
        // The list is empty when the table has no rows, because moveToFirst returns false and the
        // loop is skipped.
        List<NoteInfo> imageList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Select All Query
        String selectQuery = "SELECT  * FROM notess ORDER BY timestamp DESC";
        // Rows inserted within the same second share a timestamp, so this query does not fix their
        // order relative to each other.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NoteInfo image = new NoteInfo();
                // @SuppressLint hides the lint warning that getColumnIndex may return -1; every
                // name read here is a column created in onCreate.
                image.setId(cursor.getInt(cursor.getColumnIndex("id")));
                image.setName(cursor.getString(cursor.getColumnIndex("name")));
                image.setPath(cursor.getString(cursor.getColumnIndex("path")));
                image.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));

                imageList.add(image);
            } while (cursor.moveToNext());
        }

        // The list holds plain values copied out through the getters, so it stays usable after the
        // cursor and database are closed.
        cursor.close();
        db.close();
        return imageList;
    }

    // Read Data
    @SuppressLint("Range")
    public List<RecordFile> getNotesList() {
        // Same walk as getNotessList, but over notes, also filling size, wh and duration on each
        // RecordFile.
        List<RecordFile> videoList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Select All Query
        String selectQuery = "SELECT  * FROM notes ORDER BY timestamp DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                RecordFile video = new RecordFile();
                video.setId(cursor.getInt(cursor.getColumnIndex("id")));
                video.setName(cursor.getString(cursor.getColumnIndex("name")));
                video.setPath(cursor.getString(cursor.getColumnIndex("path")));
                video.setSize(cursor.getString(cursor.getColumnIndex("size")));
                video.setWh(cursor.getString(cursor.getColumnIndex("wh")));
                video.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                video.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));

                videoList.add(video);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return videoList;
    }

    // Update Data
    public void updateNotessName(int id, String newName) {
        // Renames the row whose id matches; an unknown id changes nothing and raises no error.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", newName);

        // Updating Row
        db.update("notess", values, "id=?", new String[]{String.valueOf(id)});
    }

    // Update Data
    public void updateNotesName(int id, String newName) {
        // Same as updateNotessName, applied to the notes table.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", newName);

        // Updating Row
        db.update("notes", values, "id=?", new String[]{String.valueOf(id)});
    }

    // Delete Data
    public void deleteNotessById(int id) {
        // Because id is an int, the statement always ends in a plain integer literal; an unknown
        // id deletes nothing.
        String query = "DELETE FROM notess WHERE id=" + id;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query);
        db.close();
    }

    // Delete Data
    public void deleteNotesById(int id) {
        // Same as deleteNotessById, applied to the notes table.
        String query = "DELETE FROM notes WHERE id=" + id;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query);
        db.close();
    }

    /**
     * Nothing is migrated: both tables are dropped and onCreate rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if exists
        db.execSQL("DROP TABLE IF EXISTS notes");
        db.execSQL("DROP TABLE IF EXISTS notess");
        // Creating tables again
        onCreate(db);
    }
}
