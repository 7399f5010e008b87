/*
 * Checks two editor dialogs inside a plain Robolectric Activity. StickerDialog fills a five-column
 * grid with the files under the "sticker" assets and passes the chosen file's stream to its
 * listener, and it reports its close button. ColorPickerDialog reports the colour under a touch on
 * its ColorSeekBar and reports clicks on its add-text button. Each test shows the dialog and then
 * idles the main looper so that layout has run and views and view holders exist before they are
 * touched.
 */
package app.editor.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.recorder.R;
import com.ox.recorder.edit.ColorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorDialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can host dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void stickerDialogHandsOverTheChosenStickerAndTheClose() throws IOException {
        final List<InputStream> picked = new ArrayList<>();
        final int[] closed = {0};
        StickerDialog dialog = new StickerDialog(activity);
        dialog.setListener(new StickerDialog.StickerPickListener() {
            @Override
            public void onStickerSelected(InputStream is) {
                picked.add(is);
            }

            @Override
            public void onCloseClicked() {
                closed[0]++;
            }
        });
        dialog.show();
        // Without idling, the grid has no laid-out view holders for
        // findViewHolderForAdapterPosition to return.
        shadowOf(Looper.getMainLooper()).idle();

        String[] stickers = activity.getAssets().list("sticker");
        RecyclerView grid = dialog.pages.get(0).findViewById(R.id.recycler_view);
        // One grid item for each file in the asset folder.
        assertEquals(stickers.length, grid.getAdapter().getItemCount());
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Only one tab page is built, matching the single page read through dialog.pages.get(0).
        assertEquals(1, dialog.tabs.getChildCount());

        // Position 1 has to hand over the stream of stickers[1], in the order that list() gives.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, picked.size());
        // The handed-over stream must match the asset byte for byte.
        assertArrayEquals(read(activity.getAssets().open("sticker/" + stickers[1])), read(picked.get(0)));

        dialog.findViewById(R.id.close_button).performClick();
        assertEquals(1, closed[0]);
    }

    @Test
    public void colorPickerReportsTheColourUnderTheFingerAndTheButton() {
        final List<Integer> colours = new ArrayList<>();
        final List<View> clicks = new ArrayList<>();
        ColorPickerDialog dialog = new ColorPickerDialog(activity);
        dialog.setListener(new ColorPickerDialog.ColorPickListener() {
            @Override
            public void onButtonClick(View view) {
                clicks.add(view);
            }

            @Override
            public void onColorChanged(int color) {
                colours.add(color);
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        ColorSeekBar bar = dialog.colorSeekBar;
        // Touches at the bar's left end, its middle and its right end, each at half the view's
        // height.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth());
        // White at the left end, black at the right, and halfway between green and cyan mid-bar.
        assertEquals(3, colours.size());
        assertEquals(Color.WHITE, (int) colours.get(0));
        // rgb(0, 255, 128) is green with blue halfway to cyan's 255.
        assertEquals(Color.rgb(0, 255, 128), (int) colours.get(1));
        assertEquals(Color.BLACK, (int) colours.get(2));

        View button = dialog.findViewById(R.id.add_text_btn);
        button.performClick();
        assertEquals(1, clicks.size());
        // The listener receives the clicked view itself.
        assertSame(button, clicks.get(0));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, y is the view's vertical middle, and the meta
        // state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has returned.
        event.recycle();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the stream, then closes the stream, so the
        // caller must not use it afterwards.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
