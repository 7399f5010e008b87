package app.save;

import app.ads.AppSettings;
import app.util.ToastUtil;

import android.app.Activity;

import com.ox.recorder.R;

import java.io.FileNotFoundException;

/**
 * Copies an image into the gallery off the main thread, then tells the user whether it worked.
 */
public class SaveImageTask {
    private final Activity activity;
    private final String path;
    private final String title;

    public SaveImageTask(Activity activity, String path, String title) {
        this.activity = activity;
        this.path = path;
        this.title = title;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    AppSettings.getInstance().saveImageToGallery(path, title);
                    saved = true;
                } catch (FileNotFoundException e) {
                    saved = false;
                }
                final int notice = saved ? R.string.save_image_done : R.string.save_image_failed;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(activity, activity.getString(notice));
                    }
                });
            }
        }).start();
    }
}
