package app.capture;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.media.projection.MediaProjectionManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The system's side of the screen-capture consent for tests outside this package: the result the
 * consent screen gives (its projection binder in the extras), and the device of DeviceHost that a
 * recording under Robolectric needs.
 */
public final class SystemConsent {
    /**
     * Static helpers only.
     */
    private SystemConsent() {
    }

    /** What the consent screen returns when the user agrees. */
    public static Intent granted() {
        Bundle extras = new Bundle();
        // The projection binder goes under the key MediaProjectionManager reads it back from.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION,
                (IBinder) ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(SystemConsent.class.getClassLoader(), "app.capture.DeviceHost$SystemProjection")));
        return new Intent().putExtras(extras);
    }

    /**
     * Opens DeviceHost's install and uninstall, and RecorderTest's awaitOutput, to tests in other
     * packages.
     */
    public static void installDevice() {
        DeviceHost.install();
    }

    public static void uninstallDevice() {
        DeviceHost.uninstall();
    }

    public static void awaitOutput(String dir) throws InterruptedException {
        RecorderTest.awaitOutput(dir);
    }
}
