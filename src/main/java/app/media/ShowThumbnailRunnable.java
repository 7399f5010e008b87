/*
 * Runs on the UI thread after a ThumbnailTask has saved a frame, and hands that task's view, the
 * saved file and the frame name to the loader's showFromFile.
 */
package app.media;

import java.io.File;

public class ShowThumbnailRunnable implements Runnable {
    public final ThumbnailTask task;
    public final File file;

    public ShowThumbnailRunnable(ThumbnailTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void run() {
        task.loader.showFromFile(task.view, file, task.name);
    }
}
