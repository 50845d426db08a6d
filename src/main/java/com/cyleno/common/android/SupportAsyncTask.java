/*
 * Runs one background computation per instance and delivers its progress and result to the main
 * thread through a Handler on the main looper. executeOnExecutor posts onPreExecute to the main
 * thread, which then gives the background Runnable to the chosen executor. The result of
 * doInBackground is posted back and sent to onPostExecute or onCancelled, depending on the cancel
 * flag at delivery. execute uses one shared worker thread so tasks run in order, while
 * executeOnThreadPool uses a bounded pool.
 */
package com.cyleno.common.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A simple AsyncTask substitute
 */
public abstract class SupportAsyncTask<Params, Progress, Result> {

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * The pool grows past 5 threads only once these 10 slots are full, up to 128; threads above
     * the core count end after 1 idle second, and further work is rejected by the executor.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, THREAD_FACTORY);

    public static final Executor SERIAL_EXECUTOR = Executors.newFixedThreadPool(1);


    private Runnable backgroundTask;
    private final AtomicBoolean isCancelled = new AtomicBoolean();
    /**
     * Bound to the main looper, so an instance can be created on any thread and still call back on
     * the main thread.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... progresses) {
    }

    protected void onCancelled(Result result) {
    }

    public void cancel(boolean interrupt) {
        // Only sets the flag that is checked before posting progress and when the result is
        // delivered; doInBackground keeps running unless it polls isCancelled.
        isCancelled.set(true);
    }

    public boolean isCancelled() {
        return isCancelled.get();
    }

    public void execute(Params... params) {
        executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    public void executeOnThreadPool(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    public void publishProgress(final Progress... progress) {
        // backgroundTask is set only by executeOnExecutor, so publishing before execute trips this
        // assertion.
        Log.debugAssert(backgroundTask != null, "You must call execute() first");
        if (!isCancelled.get()) {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    SupportAsyncTask.this.onProgressUpdate(progress);
                }
            });
        }
    }

    public void executeOnExecutor(final Executor executor, final Params... params) {
        // Each instance is single-use, so a second execute call throws.
        if (backgroundTask != null) throw new IllegalStateException("SupportAsyncTask execute() already called.");
        backgroundTask = new Runnable() {
            @Override
            public void run() {
                // Set on each run, because pool threads are reused across tasks.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                final Result result = doInBackground(params);
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read on the main thread at delivery, so a cancel made after
                        // doInBackground returns still routes to onCancelled.
                        if (!isCancelled.get()) {
                            onPostExecute(result);
                        } else {
                            onCancelled(result);
                        }
                    }
                });
            }
        };
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                executor.execute(backgroundTask);
            }
        });
    }

}
