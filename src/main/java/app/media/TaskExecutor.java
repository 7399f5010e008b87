/*
 * Runs frame-extraction callables on a thread pool backed by a ten-slot queue, and keeps every
 * Future so cancelAll can drop waiting work and interrupt running tasks.
 */
package app.media;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务线程池
 */
public class TaskExecutor {

    public ExecutorService executor;
    public BlockingQueue<Runnable> workQueue;

    /**
     * Example: on 8 processors there are 80 core threads and at most 160 threads.
     */
    public static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 10;
    public static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2;

    public List<Future> futures;

    public TaskExecutor() {
        workQueue = new ArrayBlockingQueue<>(10);
        futures = new ArrayList<>();
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                1, TimeUnit.SECONDS, workQueue, new ExecutorHelper());
    }

    public void submit(Callable task) {
        Future future = executor.submit(task);
        // The list grows by one on each submit, including tasks that have already finished, and
        // only cancelAll empties it.
        futures.add(future);
    }

    public void cancelAll() {
        // Clearing the queue first removes tasks that have not started. Their futures stay in the
        // list and are cancelled in the loop; cancel(true) also interrupts tasks that are already
        // running.
        workQueue.clear();
        //取消所有任务执行
        for (Future future : futures) {
            if (!future.isDone()) {
                future.cancel(true);
            }
        }
        futures.clear();
    }
}
