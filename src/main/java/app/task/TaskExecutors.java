/*
 * Two shared executors: one posts work to the main thread, the other runs it on a growing pool of
 * daemon threads.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class TaskExecutors {
    static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);
    static final Executor BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "task-background");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutors() {
    }
}
