/*
 * Shows a camera preview in an overlay window. show adds the view; once the TextureView's surface
 * exists, the listener opens a camera and starts its preview. A destroyed surface or dismiss
 * closes the camera. The showing flag pairs each addView with one removeView, and a non-null
 * camera field keeps openCamera from opening a second camera.
 */
package app.display;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import app.floating.core.window.util.WindowUtils;

import com.ox.recorder.R;
import com.ox.recorder.camera.AutoFitTextureView;

import java.io.IOException;

/**
 * The floating camera window, drawn over other apps at the top left: the front camera's preview
 * (the first camera when there is no front one) in an AutoFitTextureView.
 */
public class FloatWindowManager {
    public final WindowManager windowManager;
    public final View view;
    public final AutoFitTextureView textureView;
    public Camera camera;
    public boolean showing;

    public FloatWindowManager(Context context) {
        windowManager = WindowUtils.getWindowManager(context.getApplicationContext());
        view = LayoutInflater.from(context).inflate(R.layout.float_camera, null);
        textureView = view.findViewById(R.id.camera_preview);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openCamera(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the surface, since the camera has
                // already stopped drawing to it.
                closeCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void show() {
        if (!showing) {
            windowManager.addView(view, WindowUtils.overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            showing = true;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (showing) {
            closeCamera();
            windowManager.removeView(view);
            showing = false;
        }
    }

    /** Dismisses the window and lets go of the camera. */
    public void release() {
        dismiss();
        // Detaching the listener keeps a later surface callback from reopening the camera after
        // release.
        textureView.setSurfaceTextureListener(null);
    }

    void openCamera(SurfaceTexture surface) {
        int count = Camera.getNumberOfCameras();
        // Returning early when a camera is already held stops a repeated surface callback from
        // opening another camera over it.
        if (count == 0 || camera != null) {
            return;
        }
        // chosen stays 0 unless a front-facing camera turns up, and the first front one wins. For
        // example, with a back camera at 0 and a front camera at 1, camera 1 is opened.
        int chosen = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                chosen = i;
                break;
            }
        }
        camera = Camera.open(chosen);
        // The sensor's frames are landscape and the window upright: the preview is turned a
        // quarter and the texture view fitted to the turned frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setDisplayOrientation(90);
        // Width and height are swapped for the quarter turn, so a 640 x 480 preview gives the view
        // a 480 : 640 ratio.
        textureView.setAspectRatio(size.height, size.width);
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException e) {
            // A failed preview setup releases the camera, which sets camera back to null so that a
            // later surface can try again.
            closeCamera();
        }
    }

    void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
