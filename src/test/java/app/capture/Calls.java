/*
 * A recording callback for tests. It logs each controller call by name, in order, in a
 * synchronized list. Saved segments, saved recordings and errors go to separate blocking queues,
 * so a test thread can wait for results reported from other threads. onTick only counts calls.
 * onSegment, if set, runs inside onSegmentSaved after the segment is queued, on the thread the
 * controller calls from.
 */
package app.capture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A RecordingCallback that keeps what the controller reports, in order; onSegment runs what the
 * app's service does when a segment ends (a new projection, then prepareAndPause).
 */
final class Calls implements RecordingController.RecordingCallback {
    /**
     * The list is synchronized so that adds from the controller's threads and reads by the test do
     * not interleave badly.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final BlockingQueue<Saved> segments = new LinkedBlockingQueue<>();
    final BlockingQueue<Saved> recordings = new LinkedBlockingQueue<>();
    final BlockingQueue<String> errors = new LinkedBlockingQueue<>();
    final AtomicInteger ticks = new AtomicInteger();
    Runnable onSegment;

    /**
     * One saved file as the controller reports it, with each field kept as given.
     */
    static final class Saved {
        final boolean audioOnly;
        final String date;
        final String path;
        final String duration;
        final String resolution;
        final String size;

        Saved(boolean audioOnly, String date, String path, String duration, String resolution, String size) {
            this.audioOnly = audioOnly;
            this.date = date;
            this.path = path;
            this.duration = duration;
            this.resolution = resolution;
            this.size = size;
        }
    }

    Saved nextRecording() throws InterruptedException {
        // Waits up to 15 seconds for the next saved recording and returns null on timeout. Callers
        // turn a null into a failure that lists the errors.
        return recordings.poll(15, TimeUnit.SECONDS);
    }

    @Override
    public void start() {
        events.add("start");
    }

    @Override
    public void pause() {
        events.add("pause");
    }

    @Override
    public void resume() {
        events.add("resume");
    }

    @Override
    public void onRecordingSaved(boolean audioOnly, String date, String path, String duration, String resolution, String size) {
        events.add("saved");
        recordings.add(new Saved(audioOnly, date, path, duration, resolution, size));
    }

    @Override
    public void onSegmentSaved(boolean audioOnly, String date, String path, String duration, String resolution, String size) {
        events.add("segment");
        segments.add(new Saved(audioOnly, date, path, duration, resolution, size));
        // The hook runs after the segment is queued, so a test waiting on segments can already
        // take it.
        if (onSegment != null) {
            onSegment.run();
        }
    }

    @Override
    public void onError(int type, String msg) {
        events.add("error");
        // Each error is stored as its type, a space and the message.
        errors.add(type + " " + msg);
    }

    @Override
    public void onTick(long millis) {
        ticks.incrementAndGet();
    }
}
