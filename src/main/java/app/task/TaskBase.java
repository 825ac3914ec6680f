/*
 * Stores one outcome under a single lock and fans it out to dispatchers. A dispatcher added before
 * completion is queued, and complete snapshots and clears the queue, then calls each one outside
 * the lock. A dispatcher added after completion runs at once on the adding thread. Every add
 * method wraps its listener in a dispatcher, so no listener sees an unfinished task.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds a task's state and hands every outcome to the dispatchers added to it.
 */
abstract class TaskBase<T> extends Task<T> {
    private final Object lock = new Object();
    private final List<TaskDispatcher> dispatchers = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private T result;
    private Exception exception;

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // Success means complete, not canceled and with no exception; setResult(null) still
            // counts as success.
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public T getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new IllegalStateException("Task is canceled");
            }
            if (exception != null) {
                // A failed task rethrows its exception wrapped, so callers check isSuccessful or
                // getException first.
                throw new com.google.android.gms.tasks.RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        // The dispatcher's listener is given the task, so this wrapper reads the result from it
        // before calling the caller's listener.
        OnSuccessListener<Task<T>> resultListener = task -> listener.onSuccess(task.getResult());
        addDispatcher(new SuccessDispatcher(executor, resultListener));
        return this;
    }

    @Override
    public Task<T> addOnFailureListener(Executor executor, CompletionListener listener) {
        addDispatcher(task -> {
            // Canceled and successful tasks hold no exception, so only a failure reaches the
            // listener.
            if (task.getException() != null) {
                executor.execute(() -> listener.onFailure(task.getException()));
            }
        });
        return this;
    }

    @Override
    public Task<T> addOnCanceledListener(Executor executor, CompletionListener listener) {
        addDispatcher(new CancellationDispatcher(executor, listener));
        return this;
    }

    @Override
    public Task addOnCompleteListener(Executor executor, Continuation continuation) {
        // The next task is handed to ChainedTask, and the caller gets it back instead of this
        // task.
        InternalTaskCompletionSource<Object> next = new InternalTaskCompletionSource<>();
        addDispatcher(new ChainedTask<>(executor, continuation, next));
        return next;
    }

    @Override
    public TaskBase<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        addDispatcher(listener::onComplete);
        return this;
    }

    final void addDispatcher(TaskDispatcher dispatcher) {
        synchronized (lock) {
            if (!complete) {
                dispatchers.add(dispatcher);
                return;
            }
        }
        // Runs outside the lock. Because complete copies the list under the same lock, a
        // dispatcher is either queued or run here, never both.
        dispatcher.dispatch(this);
    }

    /**
     * Completes the task once; a later outcome is ignored and false returned.
     */
    final boolean complete(T value, Exception failure, boolean cancel) {
        List<TaskDispatcher> toNotify;
        synchronized (lock) {
            // Only the first call records an outcome. For example, setResult followed by
            // setCanceled leaves the task successful.
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = failure;
            canceled = cancel;
            toNotify = new ArrayList<>(dispatchers);
            dispatchers.clear();
        }
        for (TaskDispatcher dispatcher : toNotify) {
            dispatcher.dispatch(this);
        }
        return true;
    }
}
