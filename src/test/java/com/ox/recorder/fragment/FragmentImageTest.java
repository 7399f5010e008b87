/*
 * Tests FragmentImage, the screenshot grid tab of HomeActivity: its listing, its menu actions, the
 * round trip to the viewer and back, and the image picker. Each test stores its screenshots with
 * shoot before openTab launches HomeActivity through AppHarness and selects the tab, then acts
 * through clicks, popup listeners and touch events. Writes into the media store are captured by
 * mediaFile, which must be registered before the action that inserts. await polls the main looper
 * for work finished on other threads. row reaches items by adapter position, while titles reads
 * the grid's laid-out children in order.
 */
package com.ox.recorder.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.SharedElementCallback;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ads.AppSettings;
import app.audio.model.NoteInfo;
import app.util.CacheCleaner;

import com.ox.recorder.AppHarness;
import com.ox.recorder.R;
import com.ox.recorder.activity.BrowseActivity;
import com.ox.recorder.activity.HomeActivity;
import com.ox.recorder.activity.ImagePickActivity;
import com.ox.recorder.adapter.ShellPagerAdapter;

/**
 * The screenshot tab's jobs through HomeActivity. A screenshot taken through ScreenCapture lands
 * in this tab (app.floating.FloatingCaptureTest); here each one is stored as the service stores it:
 * a PNG file in the image directory and its row through AppSettings.insertScreenshot(name, path). Images are
 * decoded for real (the gallery's copy goes through ImageDecoder).
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentImageTest extends AppHarness {
    /**
     * Set by openTab; the picker-limit test builds ImagePickActivity alone and leaves it null.
     */
    private FragmentImage tab;

    private File shoot(String name) throws IOException {
        File file = new File(CacheCleaner.getImageCacheDir(app), name + ".png");
        // Copies an app drawable, so each screenshot is a real PNG that can be decoded.
        Files.copy(Paths.get("src/main/res/drawable/a1.png"), file.toPath());
        AppSettings.getInstance().insertScreenshot(name, file.getAbsolutePath());
        return file;
    }

    private void openTab() {
        launch();
        // Selects the tab through its button, then finds the fragment under the tag HomeActivity
        // gives it.
        home.findViewById(R.id.tab_image).performClick();
        idle();
        tab = (FragmentImage) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_IMAGE);
        assertTrue(tab.isVisible());
    }

    private View row(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this only works for rows on screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Goes over laid-out children in screen order, so it lists only the rows that are shown.
        for (int i = 0; i < tab.recyclerView.getChildCount(); i++) {
            titles.add(((TextView) tab.recyclerView.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void menu(int position, int item) {
        row(tab.recyclerView, position).findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** A finger's move across the view from (x0, y0) to (x1, y1). */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up, 50 ms apart, with the middle move halfway, so the view sees a
        // steady drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void pullDown(View view) {
        // A 200 px downward drag starting near the top, the pull that makes the grid reload.
        drag(view, 100, 20, 100, 220);
    }

    /** Runs the main looper until the condition holds (10 s at most), as work of other threads lands. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms; the assert after the loop fails the test if the condition
        // still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theGridListsScreenshotsNewestFirstShowsTheEmptyViewAndReloadsOnPull() throws Exception {
        openTab();
        // With nothing stored, the empty view is shown.
        assertEquals(View.VISIBLE, FragmentImage.emptyView.getVisibility());

        shoot("older");
        // Waits over a second, so "newer" gets a later time than "older".
        Thread.sleep(1100);
        shoot("newer");
        pullDown(tab.recyclerView);
        // Lets a second of main-looper time pass, so the reload the pull started can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, FragmentImage.emptyView.getVisibility());
        // Newest first, and the empty view hides once rows exist.
        assertEquals(Arrays.asList("newer", "older"), titles());
    }

    /**
     * Where the system's media store writes the image of its insert number n (from 1). Robolectric
     * cannot close the media provider's file descriptors on Java 17 without java.io opened to it,
     * so the image is written into a stream instead.
     */
    private ByteArrayOutputStream mediaFile(int n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Robolectric's content resolver hands this stream to writes on that URI, so the n-th
        // inserted image lands in it.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + n), out);
        return out;
    }

    @Test
    public void theItemMenuSharesOpensAndSavesTheFile() throws Exception {
        File shot = shoot("shot");
        // Registered before the tab opens; the open-with action's insert is the first in this
        // test, so it writes here.
        ByteArrayOutputStream opened = mediaFile(1);
        openTab();

        menu(0, R.id.action_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiver may read the shared file but not write it.
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.ox.recorder.fileprovider", shared.getAuthority());
        // Left open: closing a provider's stream needs java.io opened to Robolectric on Java 17.
        InputStream in = app.getContentResolver().openInputStream(shared);
        // Reading the provider's URI must give back exactly the screenshot's bytes.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), in.readAllBytes());

        menu(0, R.id.action_open_by);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Open-with views the copy it inserted into the media store, and that copy must have
        // content.
        assertEquals("image/*", view.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", view.getData().toString());
        assertTrue(opened.size() > 0);

    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveToAlbumCopiesTheImageIntoTheGallery() throws Exception {
        shoot("shot");
        ByteArrayOutputStream saved = mediaFile(1);
        openTab();

        menu(0, R.id.action_save_album);
        // The copy is made by work on another thread; the done toast marks its end, after which
        // the captured stream must hold data.
        await(() -> home.getString(R.string.save_image_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.size() > 0);
    }

    @Test
    public void renameAndDeleteChangeTheRowOfTheScreenshotInTheTable() throws Exception {
        shoot("first");
        shoot("second");
        openTab();
        // Kept so the same screenshot can be found again after the rename.
        NoteInfo top = tab.images.get(0);

        menu(0, R.id.action_rename);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_2)).setText("renamed");
        input.findViewById(R.id.tv_ok_btn).performClick();
        idle();
        assertEquals("renamed", ((TextView) row(tab.recyclerView, 0).findViewById(R.id.title)).getText().toString());
        List<NoteInfo> rows = AppSettings.getInstance().getScreenshots();
        for (NoteInfo row : rows) {
            // Only the row with the renamed screenshot's id carries the new name.
            assertEquals(row.id == top.id, "renamed".equals(row.name));
        }

        menu(0, R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the delete removes the file, its row in the table and its grid item.
        assertFalse(new File(top.path).exists());
        rows = AppSettings.getInstance().getScreenshots();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).id != top.id);
        assertEquals(1, tab.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void tappingAScreenshotOpensTheViewerAndItsIndexComesBackToTheGrid() throws Exception {
        shoot("a");
        shoot("b");
        shoot("c");
        openTab();

        // Tapping the second row opens BrowseActivity at index 1.
        row(tab.recyclerView, 1).performClick();
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        ActivityController<BrowseActivity> viewer = Robolectric.buildActivity(BrowseActivity.class, browse).setup();
        ViewPager pager = viewer.get().findViewById(R.id.vp_browse);
        assertEquals(1, pager.getCurrentItem());

        // A right-to-left swipe across the pager moves to the next page.
        drag(pager, pager.getWidth() - 10, 200, 10, 200);
        assertEquals(2, pager.getCurrentItem());
        ImageView shown = (ImageView) ((ShellPagerAdapter) pager.getAdapter()).pageViews.get(2);
        String path = tab.images.get(2).getPath();
        // The page's transition name is the screenshot's path, the shared name matched when the
        // viewer returns.
        assertEquals(path, ViewCompat.getTransitionName(shown));
        // The page's image arrives from another thread, so wait until it is shown.
        await(() -> shown.getDrawable() != null);

        // A tap on the page closes the viewer, and its result carries the index that was reached.
        shown.performClick();
        assertTrue(viewer.get().isFinishing());
        // Hands the viewer's result to HomeActivity as the system would on return; the tab keeps
        // the extras, with index 2.
        home.onActivityReenter(shadowOf(viewer.get()).getResultCode(), shadowOf(viewer.get()).getResultIntent());
        assertEquals(2, tab.resultExtras.getInt("index"));
        // The exit transition maps that row's thumbnail under the path, the viewer's shared name.
        SharedElementCallback exit = ReflectionHelpers.callInstanceMethod(tab, "getExitTransitionCallback");
        Map<String, View> mapped = new HashMap<>();
        exit.onMapSharedElements(new ArrayList<>(), mapped);
        assertSame(row(tab.recyclerView, 2).findViewById(R.id.thumbnail), mapped.get(path));

        // A cancelled return, with an intent or with null, clears the kept extras.
        home.onActivityReenter(Activity.RESULT_CANCELED, new Intent());
        home.onActivityReenter(Activity.RESULT_CANCELED, null);
        assertNull(tab.resultExtras);
    }

    @Test
    public void theExitTransitionFindsTheReturnedRowInAScrolledGrid() throws Exception {
        for (int i = 0; i < 10; i++) {
            shoot("shot" + i);
        }
        openTab();
        // Scrolls to the last row, so the callback must find it by position among the rows that
        // are laid out.
        tab.recyclerView.scrollToPosition(9);
        idle();
        // Delivers the index through onActivityResult this time; the callback must still map row
        // 9's thumbnail.
        tab.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("index", 9));
        SharedElementCallback exit = ReflectionHelpers.callInstanceMethod(tab, "getExitTransitionCallback");
        Map<String, View> mapped = new HashMap<>();
        exit.onMapSharedElements(new ArrayList<>(), mapped);
        assertSame(row(tab.recyclerView, 9).findViewById(R.id.thumbnail), mapped.get(tab.images.get(9).getPath()));
    }

    @Test
    public void openWithOnAFileThatIsNoImageOpensNothing() throws Exception {
        // The file is overwritten with text and invalid image data is made to fail decoding, so no
        // copy can be made for open-with.
        Files.write(shoot("broken").toPath(), "no image".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        mediaFile(1);
        openTab();
        menu(0, R.id.action_open_by);
        // No activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aLongPressOpensThePickerWhereSelectionsGoThroughItsCallback() throws Exception {
        shoot("a");
        shoot("b");
        openTab();

        // The long press is consumed and starts ImagePickActivity.
        assertTrue(row(tab.recyclerView, 0).performLongClick());
        Intent pick = shadowOf(home).getNextStartedActivity();
        ImagePickActivity picker = Robolectric.buildActivity(ImagePickActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_pick);
        View check = row(grid, 1).findViewById(R.id.check_icon);

        check.performClick();
        assertTrue(check.isSelected());
        // The picker's selection holds the item at the same position as in the tab's list.
        assertEquals(tab.images.get(1).path, picker.selected.get(0).path);
        // The title counts the selected items against MAX_COUNT, which is 9.
        assertEquals("1/9 selected", picker.getTitle().toString());
        check.performClick();
        assertFalse(check.isSelected());
        assertTrue(picker.selected.isEmpty());
        assertEquals("0/9 selected", picker.getTitle().toString());

        // Selected again, the state must survive a full rebind: after notifyDataSetChanged only
        // the second row shows as checked.
        check.performClick();
        grid.getAdapter().notifyDataSetChanged();
        idle();
        assertTrue(row(grid, 1).findViewById(R.id.check_icon).isSelected());
        assertFalse(row(grid, 0).findViewById(R.id.check_icon).isSelected());

        // Two items, all selected; tapping the first one unselects it and leaves a count of 1.
        picker.adapter.setAllSelected(true);
        grid.getAdapter().notifyDataSetChanged();
        idle();
        row(grid, 0).findViewById(R.id.check_icon).performClick();
        assertEquals(1, picker.adapter.selectedCount);
    }

    @Test
    public void thePickerStopsAtMaxCountWithItsNotice() throws Exception {
        // One more screenshot than the picker allows.
        for (int i = 0; i < ImagePickActivity.MAX_COUNT + 1; i++) {
            shoot("shot" + i);
        }
        // Built with no intent; this test never opens the tab, and the picker's grid shows the
        // stored screenshots.
        ImagePickActivity picker = Robolectric.buildActivity(ImagePickActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_pick);
        for (int i = 0; i < ImagePickActivity.MAX_COUNT; i++) {
            row(grid, i).findViewById(R.id.check_icon).performClick();
        }
        // After the ninth pick, the latest toast is the limit notice.
        assertEquals("You can pick up to 9 screenshots", ShadowToast.getTextOfLatestToast());

        View last = row(grid, ImagePickActivity.MAX_COUNT).findViewById(R.id.check_icon);
        // A tenth pick is refused: its check stays unselected and the count stays at 9.
        last.performClick();
        assertFalse(last.isSelected());
        assertEquals(ImagePickActivity.MAX_COUNT, picker.selected.size());
        assertEquals("9/9 selected", picker.getTitle().toString());
        // Unpicking one brings the title down to 8/9.
        row(grid, 0).findViewById(R.id.check_icon).performClick();
        assertEquals("8/9 selected", picker.getTitle().toString());
    }
}
