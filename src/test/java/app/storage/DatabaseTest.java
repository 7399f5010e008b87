/*
 * Exercises the two SQLite-backed stores, VideoDatabase and AudioDatabase, under Robolectric: each
 * test inserts rows, reads them back through the list getters, then renames and deletes by id and
 * checks every stored field. Inserts return a long id, but the rename and delete methods take an
 * int, so each test casts the id before using it.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.model.NoteInfo;
import app.audio.model.RecordFile;
import app.audio.model.RecordFileInfo;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void videosAndScreenshotsAreListedRenamedAndDeleted() {
        VideoDatabase db = new VideoDatabase(context);
        // The five strings are name, path, size, dimensions and duration; the assertions below
        // show each is stored and returned unchanged.
        long video = db.insertNotes("20260101-101010", "/v/a.mp4", "1.5 MB", "720x1280", "00:00:05");
        // The screenshot goes into a second list, read through getNotessList rather than
        // getNotesList, so the two ids are independent.
        long shot = db.insertNotess("shot.png", "/i/shot.png");

        List<RecordFile> videos = db.getNotesList();
        assertEquals(1, videos.size());
        RecordFile row = videos.get(0);
        assertEquals(video, row.id);
        assertEquals("/v/a.mp4", row.getPath());
        assertEquals("1.5 MB", row.getSize());
        assertEquals("720x1280", row.wh);
        assertEquals("00:00:05", row.duration);

        // Each rename touches only its own list, so both renamed rows can be checked afterwards.
        db.updateNotesName((int) video, "renamed");
        db.updateNotessName((int) shot, "shot2");
        assertEquals("renamed", db.getNotesList().get(0).getName());
        NoteInfo note = db.getNotessList().get(0);
        assertEquals("shot2", note.name);
        assertEquals("/i/shot.png", note.path);

        // Once both deletes run, both lists are empty.
        db.deleteNotesById((int) video);
        db.deleteNotessById((int) shot);
        assertTrue(db.getNotesList().isEmpty());
        assertTrue(db.getNotessList().isEmpty());
    }

    @Test
    public void audiosAreListedRenamedAndDeletedById() {
        AudioDatabase db = new AudioDatabase(context);
        long first = db.insertAudio("one", "/a/1.mp3", "10 KB", "00:00:01");
        long second = db.insertAudio("two", "/a/2.mp3", "20 KB", "00:00:02");

        // Renaming the second row and deleting the first shows that both calls go by id, not by
        // list position: the single row left is the second row, carrying its new name.
        db.renameAudio((int) second, "second");
        db.deleteAudio((int) first);

        List<RecordFileInfo> audios = db.getAudios();
        assertEquals(1, audios.size());
        RecordFileInfo left = audios.get(0);
        assertEquals(second, left.getId());
        assertEquals("second", left.getName());
        assertEquals("/a/2.mp3", left.getPath());
        assertEquals("20 KB", left.getSize());
        assertEquals("00:00:02", left.getDuration());
    }
}
