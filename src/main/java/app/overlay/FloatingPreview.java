package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.ads.AppSettings;
import app.audio.model.NoteInfo;
import app.floating.core.window.util.WindowUtils;

import com.ox.recorder.R;

import java.util.List;

/**
 * The preview window, drawn over other apps at the top right: it shows the newest screenshot, or
 * a note when there is none. Attaching again refreshes the picture.
 */
public class FloatingPreview {
    public final WindowManager windowManager;
    public final View view;
    public final ImageView imageView;
    public boolean attached;

    public FloatingPreview(Context context) {
        windowManager = WindowUtils.getWindowManager(context.getApplicationContext());
        view = LayoutInflater.from(context).inflate(R.layout.floating_preview, null);
        imageView = view.findViewById(R.id.iv_preview);
    }

    public boolean isAttached() {
        return attached;
    }

    public void attachOverlay() {
        List<NoteInfo> screenshots = AppSettings.getInstance().getScreenshots();
        Bitmap newest = screenshots.isEmpty() ? null : BitmapFactory.decodeFile(screenshots.get(0).path);
        imageView.setImageBitmap(newest);
        view.findViewById(R.id.tv_preview_empty).setVisibility(newest == null ? View.VISIBLE : View.GONE);
        if (!attached) {
            windowManager.addView(view, WindowUtils.overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            attached = true;
        }
    }

    public void detachOverlay() {
        if (attached) {
            windowManager.removeView(view);
            attached = false;
        }
    }
}
