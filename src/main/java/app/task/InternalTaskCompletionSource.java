/*
 * Each setter forwards exactly one outcome to TaskBase.complete. The unchecked cast in setResult
 * accepts any Object, so a value of the wrong type shows up only where getResult's value is used.
 */
package app.task;

import java.util.concurrent.Executor;

/**
 * A task completed from inside this package; the first outcome set wins.
 */
final class InternalTaskCompletionSource<T> extends TaskBase<T> {

    @SuppressWarnings("unchecked")
    public void setResult(Object result) {
        complete((T) result, null, false);
    }

    public void setRawResult(Object result) {
        setResult(result);
    }

    public void setException(Exception exception) {
        complete(null, exception, false);
    }

    public void setCanceled() {
        complete(null, null, true);
    }

    /**
     * The listener runs on the executor with this task, and at once if the task is already
     * complete.
     */
    public void addListener(Executor executor, OnCompleteListener listener) {
        addDispatcher(task -> executor.execute(() -> listener.onComplete(task)));
    }
}
