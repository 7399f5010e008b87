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
 * The floating tool panel, drawn over other apps: the floating tools that have no other starter,
 * region recording and the preview window (shown or hidden), and close. Each choice closes it.
 */
public class OverlayMenuDialog {
    public final WindowManager windowManager;
    public final View view;
    public boolean showing;

    public OverlayMenuDialog(Context context) {
        windowManager = WindowUtils.getWindowManager(context.getApplicationContext());
        view = LayoutInflater.from(context).inflate(R.layout.overlay_menu_dialog, null);
        view.findViewById(R.id.tv_tool_region).setOnClickListener(v -> {
            dismiss();
            AppSettings.getInstance().startFloatingRecorder();
        });
        view.findViewById(R.id.tv_tool_preview).setOnClickListener(v -> {
            dismiss();
            FloatingPreview preview = AppSettings.getInstance().overlay;
            if (preview != null && preview.isAttached()) {
                AppSettings.getInstance().hideOverlay();
            } else {
                AppSettings.getInstance().showOverlay();
            }
        });
        view.findViewById(R.id.tv_tool_close).setOnClickListener(v -> dismiss());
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
