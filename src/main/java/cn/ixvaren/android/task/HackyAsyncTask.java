/*
 * Runs doInBackground on a shared cached thread pool and delivers progress and the final callback
 * on the main thread through one lazily made Handler. A task runs at most once: execute moves it
 * from PENDING to RUNNING, calls onPreExecute on the calling thread and submits the work. The
 * worker then posts a finish that marks the task FINISHED and calls onCancelled or onPostExecute.
 * cancel and the worker share mCancelled and mTaskInvoked to decide which side posts the finish.
 */
package cn.ixvaren.android.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AsyncTask 的替代：每个任务在共享线程池中并行执行（不像系统 AsyncTask.execute 那样串行排队），
 * onPreExecute / onProgressUpdate / onPostExecute / onCancelled 在主线程回调。
 */
public abstract class HackyAsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * A cached pool starts a new thread whenever none is idle, so tasks never queue behind each
     * other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler sMainHandler;

    private volatile Status mStatus = Status.PENDING;
    private volatile boolean mCancelled;
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private Future<?> mFuture;

    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    public final Status getStatus() {
        return mStatus;
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    /**
     * There are three cases. Before execute, mFuture is null, so the call returns true and the
     * later worker skips doInBackground and finishes as cancelled. If the future is cancelled
     * before its worker starts, compareAndSet wins and this call posts the onCancelled finish
     * itself. Once the worker has started, mTaskInvoked is already true and the worker posts the
     * finish.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        boolean cancelled = mFuture == null || mFuture.cancel(mayInterruptIfRunning);
        if (mFuture != null && cancelled && mTaskInvoked.compareAndSet(false, true)) {
            postFinish(null);
        }
        return cancelled;
    }

    private void postFinish(final Result result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Status turns FINISHED only when this runnable runs, and mCancelled is read at
                // that moment, so a cancel that arrives after posting still switches the callback
                // to onCancelled.
                mStatus = Status.FINISHED;
                if (mCancelled) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
            }
        });
    }

    protected final void publishProgress(final Progress... values) {
        // Updates posted before a cancel are still delivered.
        if (mCancelled) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    public final HackyAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        mFuture = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                mTaskInvoked.set(true);
                Result result = null;
                try {
                    if (!mCancelled) {
                        result = doInBackground(params);
                    }
                } catch (final Throwable t) {
                    // A failure marks the task cancelled, so the queued finish calls onCancelled.
                    // The error is then rethrown, wrapped, on the main thread, queued after that
                    // callback.
                    mCancelled = true;
                    postFinish(null);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            throw new RuntimeException("An error occurred while executing doInBackground()", t);
                        }
                    });
                    return;
                }
                postFinish(result);
            }
        });
        return this;
    }
}
