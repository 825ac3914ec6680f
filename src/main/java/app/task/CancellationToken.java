/*
 * Holds callbacks until cancel, then runs each once outside its lock. A callback registered after
 * cancel runs at once on the registering thread. A second cancel does nothing.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the tasks built with it that their {@link CancellationTokenSource} was canceled.
 */
public final class CancellationToken {
    private final List<Runnable> callbacks = new ArrayList<>();
    private boolean canceled;

    CancellationToken() {
    }

    void onCanceled(Runnable callback) {
        synchronized (callbacks) {
            if (!canceled) {
                callbacks.add(callback);
                return;
            }
        }
        callback.run();
    }

    void cancel() {
        List<Runnable> toRun;
        synchronized (callbacks) {
            if (canceled) {
                return;
            }
            canceled = true;
            // The list is copied and cleared under the lock, so callbacks run without holding it
            // and none can run twice.
            toRun = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Runnable callback : toRun) {
            callback.run();
        }
    }
}
