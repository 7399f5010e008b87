/*
 * Requests six permissions (record audio, read media images and video, camera, write external
 * storage and post notifications) through the chain that starts with f0.i on the stored context.
 * It then reports the outcome to the callback given at construction; a null callback means the
 * outcome is dropped.
 */
package app.util;

import a.e.a.f0;
import a.e.a.j;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

public class AudioPermissionRequester {

  public Context context;
  public AudioPermissionCallback callback;

  public interface AudioPermissionCallback {
    void onSuccessful();
    void onFailure();
  }

  public AudioPermissionRequester(Context context, AudioPermissionCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  public void requestPermissions() {
    f0.i(this.context)
      .d(Manifest.permission.RECORD_AUDIO)
      .d(Manifest.permission.READ_MEDIA_IMAGES)
      .d(Manifest.permission.READ_MEDIA_VIDEO)
      .d(Manifest.permission.CAMERA)
      .d(Manifest.permission.WRITE_EXTERNAL_STORAGE)
      .d(Manifest.permission.POST_NOTIFICATIONS)
      .e(new j() {

        // When never is false, failure is reported; when it is true, the context and permission
        // list go to f0.h and the callback is not called.
        @Override
        public void a(@NonNull List<String> permissions, boolean never) {
          if (!never) {
            if (callback != null) {
              callback.onFailure();
            }
          } else {
            f0.h(context, permissions);
          }
        }

        // Success is reported only when all is true; otherwise failure is reported.
        @Override
        public void b(@NonNull List<String> permissions, boolean all) {
          if (!all) {
            if (callback != null) {
              callback.onFailure();
            }
          } else {
            if (callback != null) {
              callback.onSuccessful();
            }
          }

        }
      });
  }

}
