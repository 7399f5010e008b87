/*
 * Tests AudioPlayer's choice of track in the default mode, in SINGLE and in RANDOM, over a
 * playlist of three files. Each file is registered with ShadowMediaPlayer as lasting 1000 ms.
 * Advancing the main looper by 1100 ms lets the current track finish so the player picks the next
 * one.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.audio.model.RecordFileInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What plays next in each play mode, at the end of a track and on next / previous. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final AudioPlayer player = new AudioPlayer();

    private void playlist(int size) {
        List<RecordFileInfo> files = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RecordFileInfo file = new RecordFileInfo();
            file.setPath("/audio/" + i + ".mp3");
            // Gives each path a length of 1000 ms and no preparation delay in the shadow player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            files.add(file);
        }
        player.setPlaylist(files);
    }

    private void finishTrack() {
        // 1100 ms is 100 ms past the 1000 ms track length, which gives the completion time to run
        // on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void loopWrapsAtBothEndsAndMovesOnAtTheEnd() {
        playlist(3);
        // Starting at the last index checks wrapping. Next from 2 goes to 0, previous from 0 goes
        // back to 2, and the end of track 2 moves on to 0.
        player.playAt(2);
        player.playNext();
        assertEquals(0, player.getCurrentIndex());
        player.playPrevious();
        assertEquals(2, player.getCurrentIndex());
        finishTrack();
        assertEquals(0, player.getCurrentIndex());
        assertTrue(player.isPlaying());
        // After the move, only the playing entry is marked selected; the one before it is cleared.
        assertTrue(player.getFiles().get(0).isSelected());
        assertEquals(false, player.getFiles().get(2).isSelected());
    }

    @Test
    public void singleRepeatsTheTrackButNextMovesOn() {
        playlist(3);
        player.setPlayMode(PlayMode.SINGLE);
        player.playAt(1);
        finishTrack();
        assertEquals(1, player.getCurrentIndex());
        assertTrue(player.isPlaying());
        // SINGLE repeats a track only when it ends; an explicit next still advances, here from 1
        // to 2.
        player.playNext();
        assertEquals(2, player.getCurrentIndex());
    }

    @Test
    public void randomPlaysAnotherTrack() {
        playlist(3);
        player.setPlayMode(PlayMode.RANDOM);
        // Ten steps alternate an explicit next with a natural end. Every step must change the
        // index and keep it within 0 to 2.
        for (int i = 0; i < 10; i++) {
            int before = player.getCurrentIndex();
            if (i % 2 == 0) {
                player.playNext();
            } else {
                finishTrack();
            }
            assertNotEquals(before, player.getCurrentIndex());
            assertTrue(player.getCurrentIndex() >= 0 && player.getCurrentIndex() < 3);
        }
    }
}
