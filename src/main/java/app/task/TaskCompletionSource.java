package app.task;

/**
 * Creates a task that the caller completes; the first outcome set wins, and cancelling the token cancels the task
 * unless it is already complete.
 */
public class TaskCompletionSource<T> {
    private final InternalTaskCompletionSource<T> task = new InternalTaskCompletionSource<>();

    public TaskCompletionSource(CancellationToken token) {
        token.onCanceled(task::setCanceled);
    }

    public void setResult(Object result) {
        task.setResult(result);
    }

    public void setException(Exception exception) {
        task.setException(exception);
    }

    public Task<T> getTask() {
        return task;
    }
}
