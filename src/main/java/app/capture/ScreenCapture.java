package app.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screenshots: one frame of the screen, taken through a MediaProjection into an ImageReader, is
 * written as a PNG named after the time (numbered within one second) into the save directory. The
 * projection serves one screenshot and is stopped after it.
 */
public class ScreenCapture {
    private static final ScreenCapture instance = new ScreenCapture();

    /**
     * Must be set before a frame arrives. With null, new File(null, name) resolves the name alone
     * against the working directory.
     */
    public String saveDir;

    public interface CaptureCallback {
        void onCaptured(String name, String path);

        void onError(String message);
    }

    public static ScreenCapture getInstance() {
        return instance;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void capture(Context context, final MediaProjection projection, final CaptureCallback callback) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        Handler handler = new Handler(Looper.getMainLooper());
        // RGBA_8888 has the same byte order as a Bitmap ARGB_8888, so toBitmap can copy the plane
        // into a bitmap without conversion.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // From Android 14 on, createVirtualDisplay throws unless a callback was registered first.
        // This empty one is enough.
        projection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        // Screen size and density make the frame map one-to-one onto screen pixels.
        final VirtualDisplay display = projection.createVirtualDisplay("ScreenCapture", width, height,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        reader.setOnImageAvailableListener(r -> {
            // The first frame is the screenshot. acquireLatestImage would look for later frames,
            // which the host's (Robolectric's) image reader waits for without end.
            Image image = r.acquireNextImage();
            if (image == null) {
                return;
            }
            Bitmap bitmap = toBitmap(image, width, height);
            // Safe to close here because the bitmap already holds its own copy of the pixels.
            image.close();
            // Unhooked first, so no later frame saves a second file. The display, which writes
            // into the reader's surface, is released before the reader.
            r.setOnImageAvailableListener(null, null);
            display.release();
            r.close();
            projection.stop();

            // Locale.US keeps the digits of the file name ASCII in every locale.
            String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            File file = new File(saveDir, name + ".png");
            // A screenshot of the same second gets a numbered file of its own; the name stays the time.
            for (int n = 1; file.exists(); n++) {
                file = new File(saveDir, name + "-" + n + ".png");
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // Both callbacks run on the main thread, through the handler the listener was
                // registered with.
                callback.onCaptured(name, file.getAbsolutePath());
            } catch (IOException e) {
                callback.onError(e.getMessage());
            }
        }, handler);
    }

    /** Rows of an image plane may be padded past the width: the padding is cut off. */
    private static Bitmap toBitmap(Image image, int width, int height) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // For example, a row stride of 4352 bytes at 4 bytes per pixel gives 1088 px for a 1080 px
        // screen. The 8 extra columns are cropped below.
        int rowWidth = plane.getRowStride() / plane.getPixelStride();
        Bitmap padded = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
        // The padded width matches the buffer's row layout, so the copy fills the bitmap row by
        // row.
        padded.copyPixelsFromBuffer(buffer);
        return rowWidth == width ? padded : Bitmap.createBitmap(padded, 0, 0, width, height);
    }
}
