/*
 * Holds one IO thread pool, built by init, and a main-thread handler. executeIoTask and
 * getIoThreadPool need init to have run, because the pool is null before that.
 */
package com.callavex.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * IO 线程池与主线程切换
 */
public final class ThreadPoolUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static ExecutorService sIoThreadPool;

    private ThreadPoolUtils() {
    }

    /**
     * Sets up the IO pool: core threads first, up to max threads once 128 tasks wait.
     */
    public static void init(int corePoolSize, int maxPoolSize) {
        // ThreadPoolExecutor fills the core threads first, then queues up to 128 tasks, then adds
        // threads up to maxPoolSize; beyond that, execute throws RejectedExecutionException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128));
        // Idle core threads also end after 60 seconds, so a pool with no work holds no threads.
        executor.allowCoreThreadTimeOut(true);
        sIoThreadPool = executor;
    }

    public static ExecutorService getIoThreadPool() {
        return sIoThreadPool;
    }

    public static void executeIoTask(Runnable task) {
        sIoThreadPool.execute(task);
    }

    public static void runOnUiThread(Runnable task) {
        // On the main thread the task runs at once, before this call returns; on any other thread
        // it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }
}
