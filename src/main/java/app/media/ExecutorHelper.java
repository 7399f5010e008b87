package app.media;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Makes room for a rejected frame task by dropping the oldest queued one: the newest request is
 * the frame the user is looking at.
 */
public class ExecutorHelper implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        if (!executor.isShutdown()) {
            executor.getQueue().poll();
            executor.execute(task);
        }
    }
}
