/*
 * Static factory for tasks that are already complete; forResult gives a succeeded task holding the
 * value, including null.
 */
package app.task;

public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        InternalTaskCompletionSource<T> task = new InternalTaskCompletionSource<>();
        task.setResult(result);
        return task;
    }
}
