package app.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.audio.model.RecordFileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays a list of audio recordings through one MediaPlayer. The current track is marked selected;
 * what follows a finished track depends on the play mode, and next and previous wrap around the
 * list. Listeners are called on the main thread.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "AudioPlayer";
    /** How often the progress listener is called while playing. */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * Posting to the main looper keeps every progress tick on the main thread, whichever thread
     * starts playback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private List<RecordFileInfo> files = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int currentIndex;
    private PlayMode playMode = PlayMode.LOOP;
    private OnTrackChangeListener trackChangeListener;
    private OnProgressListener progressListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // The listener runs before the isPlaying check, so it is called once more after
            // playback stops or fails. That final call shows the end position.
            if (progressListener != null) {
                progressListener.onProgress();
            }
            if (isPlaying()) {
                // Rescheduling stops once playback stops; play() and playAt start it again.
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public void setPlaylist(List<RecordFileInfo> files) {
        // The list is kept as given, not copied. playAt sets the selected flag on these same
        // items. currentIndex is not reset here.
        this.files = files;
    }

    public List<RecordFileInfo> getFiles() {
        return files;
    }

    /**
     * Makes the track at index the current one and plays it from the start. A file that cannot be
     * opened stays current without playing.
     */
    public void playAt(int index) {
        // index must lie in 0..size-1; files.get below throws otherwise, after every item has been
        // unselected.
        for (int i = 0; i < files.size(); i++) {
            files.get(i).setSelected(i == index);
        }
        currentIndex = index;
        RecordFileInfo track = files.get(index);
        // One MediaPlayer is made lazily and reused for every track. After release() the next
        // playAt makes a new one.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
        }
        // reset puts the player back to idle, the only state in which setDataSource is allowed,
        // whatever state the last track left it in.
        mediaPlayer.reset();
        // Cleared before opening, so a file that fails to open leaves the getters returning 0 and
        // makes play() retry it.
        prepared = false;
        try {
            mediaPlayer.setDataSource(track.getPath());
            mediaPlayer.prepare();
            prepared = true;
            mediaPlayer.start();
        } catch (IOException e) {
            Log.w(TAG, "Cannot play " + track.getPath(), e);
        }
        // Runs even when opening failed: one tick reports, then stops because nothing is playing.
        startProgress();
        if (trackChangeListener != null) {
            trackChangeListener.onTrackChange(track);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // SINGLE replays the same index; RANDOM and LOOP go through nextIndex(1).
        playAt(playMode == PlayMode.SINGLE ? currentIndex : nextIndex(1));
    }

    public void playNext() {
        playAt(nextIndex(1));
    }

    public void playPrevious() {
        playAt(nextIndex(-1));
    }

    /** The track step places away, wrapping at both ends; in RANDOM mode any other track. */
    private int nextIndex(int step) {
        int size = files.size();
        if (playMode == PlayMode.RANDOM && size > 1) {
            // Skips the current index without retrying. With 4 tracks and currentIndex 2, the
            // draws 0, 1, 2 give 0, 1, 3, each equally likely.
            int other = random.nextInt(size - 1);
            return other < currentIndex ? other : other + 1;
        }
        // Adding size keeps the result non-negative for step -1: with index 0 of 5, (0 - 1 + 5) %
        // 5 = 4. An empty list divides by zero here.
        return (currentIndex + step + size) % size;
    }

    /** Resumes the current track, or starts it if it has not been opened. */
    public void play() {
        if (prepared) {
            mediaPlayer.start();
            startProgress();
        } else if (!files.isEmpty()) {
            playAt(currentIndex);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** Moves to a fraction (0..1) of the current track. */
    public void seekTo(float fraction) {
        if (prepared) {
            // For example, 0.5 of a 200000 ms track seeks to 100000 ms.
            mediaPlayer.seekTo((int) (fraction * mediaPlayer.getDuration()));
        }
    }

    /** Position in the current track, in milliseconds. */
    public int getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Length of the current track, in milliseconds. */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public RecordFileInfo getCurrentItem() {
        // currentIndex can point past a shorter list set later; that gives null instead of an
        // exception.
        return currentIndex < files.size() ? files.get(currentIndex) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Chooses the track at index and plays it. */
    public void setCurrentIndex(int index) {
        playAt(index);
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public void setOnTrackChangeListener(OnTrackChangeListener listener) {
        this.trackChangeListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    /** Stops playback and frees the MediaPlayer; calling it again does nothing. */
    public void release() {
        handler.removeCallbacks(progressTick);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startProgress() {
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    public interface OnTrackChangeListener {
        void onTrackChange(RecordFileInfo track);
    }

    public interface OnProgressListener {
        void onProgress();
    }
}
