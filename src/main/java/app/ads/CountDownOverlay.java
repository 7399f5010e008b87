/*
 * Shows a countdown in a system overlay window that floats above other apps. The constructor
 * inflates the layout and adds it to the window manager while hidden, so startCountDown only has
 * to make it visible and start the CountDownView. When the countdown finishes the view is stopped,
 * its window is removed and the optional end listener is called.
 */
package app.ads;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.floating.core.window.util.WindowUtils;

import com.ox.recorder.R;
import com.ox.recorder.widget.CountDownView;

public class CountDownOverlay {
    public Context context;
    public LayoutInflater inflater;
    public WindowManager windowManager;
    public View overlayView;
    public CountDownView countDownView;
    public CountDownEndListener listener;

    public CountDownOverlay(@NonNull Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The window manager is fetched through the application context, not the context passed
        // in.
        windowManager = WindowUtils.getWindowManager(context.getApplicationContext());
        addToWindow();
    }

    public final void addToWindow() {
        overlayView = inflater.inflate(R.layout.layout_count_down, null);
        countDownView = overlayView.findViewById(R.id.count_down);

        WindowManager.LayoutParams currentLP;
        // Below Android O the overlay uses TYPE_PHONE; from O on, TYPE_APPLICATION_OVERLAY is the
        // type apps may use, and either one needs the draw-over-other-apps permission or addView
        // throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            currentLP = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    //不可获取焦点，但是可以响应home键和menu键
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            currentLP = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    //不可获取焦点，但是可以响应home键和menu键
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // With TOP and START gravity, x and y are offsets from the top-left corner of the screen.
        currentLP.gravity = Gravity.TOP | Gravity.START;

        // The window is added while GONE, so nothing appears until startCountDown makes it
        // visible.
        overlayView.setVisibility(View.GONE);
        // Example: on a 1080 by 1920 screen with a count_down width of 200 pixels, x is 540 - 100
        // = 440 and y is 960.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = WindowUtils.getWindowManager(context.getApplicationContext());
        wm.getDefaultDisplay().getMetrics(dm);
        // horizontally centred, top edge at the middle of the screen
        currentLP.x = dm.widthPixels / 2 - countDownView.getLayoutParams().width / 2;
        currentLP.y = dm.heightPixels / 2;

        // Each construction adds a separate overlay window; it is removed when its countdown ends.
        windowManager.addView(overlayView, currentLP);
    }

    /**
     * A new countdown listener is registered on each call, replacing any earlier one, and count is
     * handed to the view before it starts.
     */
    public void startCountDown(int count) {
        overlayView.setVisibility(View.VISIBLE);

        countDownView.setCountDownListener(new CountDownView.CountDownListener() {
            @Override
            public void onFinish() {
                countDownView.stop();
                // Hidden as INVISIBLE rather than GONE after finishing, and its window removed. The
                // listener field is read only at finish, so setListener also works after start.
                overlayView.setVisibility(View.INVISIBLE);
                windowManager.removeView(overlayView);
                if (listener != null) {
                    listener.end();
                }
            }

            @Override
            public void onCancel() { }
        });
        countDownView.setCountDown(count);
        countDownView.start();
    }

    /**
     * May be null, in which case finishing only removes the window.
     */
    public void setListener(CountDownEndListener listener) {
        this.listener = listener;
    }

    public interface CountDownEndListener {
        void end();
    }
}
