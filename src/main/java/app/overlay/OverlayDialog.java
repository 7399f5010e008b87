package app.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.ads.AppSettings;
import app.floating.core.window.util.WindowUtils;

import com.ox.recorder.R;

/**
 * The screenshot bubble's dialog, drawn over other apps: its screenshot button closes it and
 * asks the service for a screenshot; its close button closes it. Closing goes through the close
 * listener when there is one, which then dismisses the dialog.
 */
public class OverlayDialog {
    public final WindowManager windowManager;
    public final View view;
    public CloseListener closeListener;
    public boolean showing;

    public interface CloseListener {
        void onClose();
    }

    public OverlayDialog(Context context) {
        windowManager = WindowUtils.getWindowManager(context.getApplicationContext());
        view = LayoutInflater.from(context).inflate(R.layout.overlay_dialog, null);
        view.findViewById(R.id.tv_overlay_screenshot).setOnClickListener(v -> {
            close();
            AppSettings.getInstance().sendServiceAction("start_screenshot");
        });
        view.findViewById(R.id.tv_overlay_close).setOnClickListener(v -> close());
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    private void close() {
        if (closeListener != null) {
            closeListener.onClose();
        } else {
            dismiss();
        }
    }

    public void show() {
        if (!showing) {
            windowManager.addView(view, WindowUtils.overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            showing = true;
        }
    }

    public void dismiss() {
        if (showing) {
            windowManager.removeView(view);
            showing = false;
        }
    }
}
