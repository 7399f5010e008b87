package app.save;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import app.util.ToastUtil;

import com.ox.recorder.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an audio recording into the public music folder on a background thread, has the media
 * scanner index the copy, then tells the user where it went (or that it failed).
 */
public class SaveAudioTask extends AsyncTask<Void, Void, File> {
    private static final String TAG = "SaveAudioTask";

    private final Activity activity;
    private final String path;

    public SaveAudioTask(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    protected File doInBackground(Void... voids) {
        File source = new File(path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File target = new File(dir, source.getName());
        dir.mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot copy " + path + " to " + target, e);
            return null;
        }
        MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, null, null);
        return target;
    }

    @Override
    protected void onPostExecute(File saved) {
        ToastUtil.showToast(activity, saved != null
                ? activity.getString(R.string.audio_saved_to, saved.getAbsolutePath())
                : activity.getString(R.string.audio_save_failed));
    }
}
