/*
 * Gives subclasses a four-callback life cycle. executeOnExecutor calls onPreExecute, then wraps
 * doInBackground in a FutureTask run by the given executor. The task's done hook posts
 * onPostExecute or onCancelled to a main-looper Handler. The volatile cancelled flag is the state
 * shared by cancel, the worker thread and the main thread.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs doInBackground on an executor and the other callbacks on the main thread. Progress is
 * delivered even after cancel, because onCancelled itself publishes; after cancel only
 * onCancelled is called instead of onPostExecute.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /** A pool, so a long task (speech waits up to ~12 s) does not hold up the others. */
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Every post from any thread runs on the main thread through this handler.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * volatile makes a flag set by cancel on one thread visible to done on the worker thread and
     * to the posted runnable.
     */
    private volatile boolean cancelled;
    /**
     * Null until executeOnExecutor runs. A cancel before then only sets the flag: the work still
     * runs later, and onCancelled replaces onPostExecute.
     */
    private FutureTask<Result> future;

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onPostExecute(Result result) {
    }

    public void onCancelled() {
    }

    /** onPreExecute runs on the calling thread before the work is queued. */
    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        onPreExecute();
        future = new FutureTask<Result>(() -> doInBackground(params)) {
            @Override
            protected void done() {
                try {
                    // When the flag is set, get() is skipped and the result stays null.
                    final Result result = cancelled ? null : get();
                    HANDLER.post(() -> {
                        // The flag is read again on the main thread. A cancel that lands after
                        // done but before delivery still turns onPostExecute into onCancelled.
                        if (cancelled) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                    });
                } catch (CancellationException | InterruptedException e) {
                    HANDLER.post(BackgroundTask.this::onCancelled);
                } catch (ExecutionException e) {
                    // An exception thrown by doInBackground is rethrown, with its own cause, on
                    // the thread that runs done.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                }
            }
        };
        executor.execute(future);
        return this;
    }

    /** The very array is handed to onProgressUpdate on the main thread. */
    @SafeVarargs
    public final void publishProgress(final Progress... values) {
        HANDLER.post(() -> onProgressUpdate(values));
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Returns false when execution hasn't started or the task has already finished, but the
        // flag is set either way.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
