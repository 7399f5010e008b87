/*
 * Tests ThumbnailLoader and ThumbAdapter, which build a horizontal strip of video frames. Each
 * one-second segment gets a frame from MediaMetadataRetriever, which is kept in memory and written
 * as a JPEG under the external cache. addFrames registers one solid colour per second with
 * Robolectric's retriever shadow, and the native graphics mode makes bitmaps and JPEG coding real,
 * so colours can be checked by pixel. finish waits for every task the loader's executor recorded,
 * then drains the main looper where results reach views. One test swaps in HeldExecutor to choose
 * the order in which tasks run.
 */
package com.ox.recorder.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.media.BitmapUtils;
import app.media.MediaPaths;
import app.media.ThumbnailLoader;
import app.media.ThumbnailLoaderBuilder;
import app.media.video.util.DisplayUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameStripTest {
    /**
     * Only a key: addFrames registers the frames under it and points the retriever at it.
     */
    private static final String VIDEO = "/videos/clip.mp4";
    /**
     * One colour per second of video, so a bitmap's centre pixel tells which second it came from.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private Activity activity;
    private MediaMetadataRetriever retriever;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        retriever = new MediaMetadataRetriever();
    }

    /** Frames of one colour each, one a second, of the given size (immutable, as decoded ones are). */
    private void addFrames(int width, int height) {
        for (int i = 0; i < COLOURS.length; i++) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(COLOURS[i]);
            // Retriever times are in microseconds, so frame i sits at i seconds.
            ShadowMediaMetadataRetriever.addFrame(VIDEO, i * 1000000L, frame.copy(Bitmap.Config.ARGB_8888, false));
        }
        retriever.setDataSource(VIDEO);
    }

    private ThumbnailLoader loader(float scale) {
        // Interval of one second, with "clip" as both the thumb and track path, the name later
        // used to find the frames in cache and on disk.
        return new ThumbnailLoaderBuilder(retriever).setContext(activity).setScale(scale).setFrameInterval(1)
                .setThumbPath("clip").setTrackPath("clip").build();
    }

    private static void finish(ThumbnailLoader loader) throws Exception {
        // Iterates a copy, so tasks added while waiting cannot disturb the loop; each wait gives
        // up after ten seconds with a TimeoutException.
        for (Future future : new ArrayList<>(loader.executor.futures)) {
            future.get(10, TimeUnit.SECONDS);
        }
        // Runs the main looper so results posted to it reach their views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The frame's colour survives the JPEG round trip within a small margin. */
    private static void assertColour(int expected, Bitmap bitmap) {
        // Samples the centre pixel and allows each channel to differ by up to 8.
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    @Test
    public void stripShowsEachSegmentsFrameCachedOnDiskAndInMemory() throws Exception {
        addFrames(320, 180);
        ThumbnailLoader loader = loader(320 / 180f);
        // 3.5 s: three whole one-second segments and a half one, between two spacers.
        ThumbAdapter adapter = new ThumbAdapter.Builder().setContext(activity).setImageLoader(loader)
                .setThumbHeight(48).setPlaceholders(3500).setHasExtraItem(3500).setAspectRatio(3500).build();
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(adapter);
        // A wide container, so all six items can be laid out and then found by position.
        activity.setContentView(strip, new ViewGroup.LayoutParams(2000, 200));
        shadowOf(Looper.getMainLooper()).idle();
        finish(loader);

        // Four frame items for 3.5 s (three whole segments and the half one) plus the two spacers
        // gives 6.
        assertEquals(6, adapter.getItemCount());
        for (int position : new int[] {0, 5}) {
            // The first and last items are spacers, each half the screen's width.
            ImageView spacer = ((ThumbAdapter.EmptyHolder) strip.findViewHolderForAdapterPosition(position)).imageView;
            assertEquals(DisplayUtils.screenWidth(activity) / 2, spacer.getLayoutParams().width);
        }
        for (int position = 1; position <= 4; position++) {
            ImageView thumb = ((ThumbAdapter.ThumbHolder) strip.findViewHolderForAdapterPosition(position)).imageView;
            // The item at position p shows the frame of second p - 1, and that frame is the very
            // bitmap the memory cache holds under its track path.
            assertColour(COLOURS[position - 1], shown(thumb));
            String name = MediaPaths.getTrackPath(activity, "clip", position - 1);
            assertSame(loader.cache.get(name), shown(thumb));
        }
        assertEquals(24, ((FrameLayout.LayoutParams) ((ThumbAdapter.ThumbHolder)
                strip.findViewHolderForAdapterPosition(4)).imageView.getLayoutParams()).width);
        // The frame at index 2 is saved under its time in microseconds: 2 s gives 2000000.
        File track = new File(activity.getExternalCacheDir(), "thumb/clip/track_2000000.jpg");
        assertTrue(track.exists());
        // A landscape frame is stored 400 wide, its height from the scale (width over height).
        Bitmap stored = BitmapUtils.decodeSampledFile(track, 0, 0);
        // Height is 400 / (320 / 180) = 225.
        assertEquals("400x225", stored.getWidth() + "x" + stored.getHeight());

        // Bound again, a frame comes from memory at once, with no new task.
        int tasks = loader.executor.futures.size();
        ImageView other = new ImageView(activity);
        loader.loadTrack(other, 2);
        assertEquals(tasks, loader.executor.futures.size());
        assertSame(loader.cache.get(MediaPaths.getTrackPath(activity, "clip", 2)), shown(other));
    }

    /** Holds the submitted frame tasks, then runs them newest first, as a busy pool may finish them. */
    static class HeldExecutor extends AbstractExecutorService {
        /**
         * Tasks in submission order; execute only records them, so nothing runs until
         * runNewestFirst.
         */
        final List<Runnable> held = new ArrayList<>();

        @Override
        public void execute(Runnable task) {
            held.add(task);
        }

        void runNewestFirst() {
            // Runs from the end of the list, so the last submitted task finishes first.
            for (int i = held.size() - 1; i >= 0; i--) {
                held.get(i).run();
            }
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return held;
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            // Reports termination at once, since this executor never runs anything in the
            // background.
            return true;
        }
    }

    @Test
    public void aViewReboundBeforeTheThumbFolderExistsKeepsItsOwnFrame() {
        addFrames(320, 180);
        // The two frames must have different paths, or the test could pass while showing the wrong
        // frame.
        assertNotEquals(MediaPaths.getTrackPath(activity, "clip", 0), MediaPaths.getTrackPath(activity, "clip", 1));
        ThumbnailLoader loader = loader(320 / 180f);
        HeldExecutor held = new HeldExecutor();
        // Swaps the loader's pool for the held one, so both loads wait until the test runs them.
        loader.executor.executor = held;
        ImageView view = new ImageView(activity);
        // The same view is asked for frame 0 and then frame 1, as when a recycled view is bound
        // again.
        loader.loadTrack(view, 0);
        loader.loadTrack(view, 1);
        // Frame 1's task finishes first and frame 0's last, yet the view must end up showing frame
        // 1, the one requested last.
        held.runNewestFirst();
        shadowOf(Looper.getMainLooper()).idle();
        assertColour(COLOURS[1], shown(view));
    }

    @Test
    public void thumbnailsInSeveralViewsKeepTheirFramesAtFullSize() throws Exception {
        addFrames(320, 180);
        ThumbnailLoader loader = loader(1f);
        ImageView cover = new ImageView(activity);
        cover.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView small = new ImageView(activity);
        small.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
        loader.loadThumbnail(cover, 0);
        finish(loader);
        // Loaded only after the cover's frame is done, so the checks below show that a later load
        // leaves the cover's bitmap usable.
        loader.loadThumbnail(small, 1);
        finish(loader);

        assertFalse(shown(cover).isRecycled());
        assertColour(COLOURS[0], shown(cover));
        // At scale 1 the cover keeps the frame's full 320 px width.
        assertEquals(320, shown(cover).getWidth());
        assertColour(COLOURS[1], shown(small));
        // The view's tag names the frame file it shows.
        assertTrue(new File((String) small.getTag()).exists());
        // Sampled toward half the view's size: 320 x 180 by 40 x 40 gives an eighth.
        assertEquals(40, shown(small).getWidth());
    }
}
