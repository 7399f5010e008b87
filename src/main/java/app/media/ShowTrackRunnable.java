/*
 * Runs on the UI thread after a TrackTask has saved a frame, and hands it to showFromFileAndCache,
 * which draws it only if the view's tag still matches the name.
 */
package app.media;

import java.io.File;

public class ShowTrackRunnable implements Runnable {
    public final TrackTask task;
    public final File file;

    public ShowTrackRunnable(TrackTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void run() {
        task.loader.showFromFileAndCache(task.view, file, task.name);
    }
}
