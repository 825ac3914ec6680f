package app.task.util;

import app.task.Task;
import app.task.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * An executor that runs tasks in serial, in the order they were added.
 * Wraps around another executor, which actually does the work.
 */
public class SerialExecutor implements Executor {
    private final Object lock = new Object();

    // the last queued task; the next task runs after it completes
    private Task<?> tail = Tasks.forResult(null);

    private final ExecutorService executor;

    SerialExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    private static Task runAndComplete(Runnable task, Task previous) {
        task.run();
        return Tasks.forResult(null);
    }

    private static Task callTask(Callable task, Task previous) throws Exception {
        return (Task) task.call();
    }

    public ExecutorService getExecutorService() {
        return executor;
    }

    @Override
    public void execute(Runnable command) {
        // Bypasses the queue: commands run on the wrapped service without waiting for queued work.
        executor.execute(command);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> enqueue(Runnable task) {
        // Reading and replacing the tail must be atomic or two callers could chain off the same
        // predecessor.
        synchronized (lock) {
            // Runs after the previous tail completes whatever its outcome, so one failed step does
            // not stop later ones.
            tail = tail.addOnCompleteListener(executor, previous -> runAndComplete(task, previous));
            return (Task<Void>) tail;
        }
    }

    /**
     * Adds the task as the tail of the {@link SerialExecutor}, and returns the new tail.
     */
    @SuppressWarnings("unchecked")
    public <T> Task<T> enqueueTask(Callable<Task<T>> task) {
        synchronized (lock) {
            // The new tail is the task returned by the callable's task, so the next item waits for
            // that inner work.
            tail = tail.addOnCompleteListener(executor, previous -> callTask(task, previous));
            return (Task<T>) tail;
        }
    }
}
