/*
 * A call to start() queues the work on a shared pool. The worker checks the cancel flag, runs the
 * background step, then posts the finish step to the main looper, which checks the flag again
 * before running it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs runInBackground() (also known as doInBackground()) on a worker thread, then
 * onFinished() (also known as onPostExecute() and onComplete()) on the main thread. Callers
 * override one name of each; the base versions forward along the chain
 * runInBackground -> doInBackground and onFinished -> onPostExecute -> onComplete.
 * After cancel() the main-thread step is skipped.
 */
public abstract class BackgroundLoadTask {
    /**
     * The cached pool creates threads as needed and reuses idle ones. They are daemon threads, so
     * they do not keep the process's VM from exiting.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "BackgroundLoadTask");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a cancel() made on the main thread is seen by the worker thread.
     */
    private volatile boolean cancelled;

    /** context: the screen or service the task works for (callers pass their Activity). */
    public BackgroundLoadTask(Context context) {
    }

    public void runInBackground() {
        doInBackground();
    }

    public void doInBackground() {
    }

    public void onFinished() {
        onPostExecute();
    }

    public void onPostExecute() {
        onComplete();
    }

    public void onComplete() {
    }

    public void cancel() {
        cancelled = true;
    }

    public void start() {
        // Nothing guards against a second call: calling start() twice runs the work twice.
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                // A cancel before the worker starts skips both steps. A cancel while
                // runInBackground is running does not interrupt it and only stops onFinished.
                if (cancelled) {
                    return;
                }
                runInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onFinished();
                        }
                    }
                });
            }
        });
    }
}
