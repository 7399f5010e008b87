package app.floating;

import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's compositor for a virtual display, which Robolectric lacks: once a display mirrors
 * the screen into a surface, the screen's next frame is drawn into it. The screen shows a test
 * card: its left half red (or the colour a test sets to change the screen), its right half blue.
 */
@Implements(VirtualDisplay.class)
public class ScreenShadow {
    /**
     * Static, so a colour one test sets stays in force for later frames in the same process.
     */
    static int leftHalf = Color.RED;

    @RealObject
    private VirtualDisplay realDisplay;

    @Implementation
    protected void __constructor__(DisplayManagerGlobal global, Display display, IVirtualDisplayCallback token, Surface surface) {
        // The real constructor runs first, so the display's own state is set up before any frame
        // is drawn.
        Shadow.invokeConstructor(VirtualDisplay.class, realDisplay,
                ClassParameter.from(DisplayManagerGlobal.class, global), ClassParameter.from(Display.class, display),
                ClassParameter.from(IVirtualDisplayCallback.class, token), ClassParameter.from(Surface.class, surface));
        // A display with no surface gets no frame.
        if (surface != null) {
            // Posted, so the frame is drawn when the main looper next runs, after the caller holds
            // the display.
            new Handler(Looper.getMainLooper()).post(() -> drawFrame(surface));
        }
    }

    private static void drawFrame(Surface surface) {
        // A surface released before the post runs is left alone.
        if (!surface.isValid()) {
            return;
        }
        Canvas canvas = surface.lockHardwareCanvas();
        int width = canvas.getWidth();
        canvas.drawColor(Color.BLUE);
        // The clip confines the second fill to the left half: on a 1080 px wide canvas, 0 to 540.
        canvas.clipRect(0, 0, width / 2, canvas.getHeight());
        canvas.drawColor(leftHalf);
        surface.unlockCanvasAndPost(canvas);
    }
}
