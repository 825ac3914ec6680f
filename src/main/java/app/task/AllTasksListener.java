package app.task;

import java.util.concurrent.ExecutionException;

/**
 * Counts the outcomes of a fixed number of tasks and completes the completion source
 * once every one of them has finished.
 */
final class AllTasksListener<T> implements TaskCallbacks<T> {
    /**
     * One lock guards every counter and the stored exception, so callbacks arriving on different
     * threads see consistent totals.
     */
    private final Object lock = new Object();
    private final int totalCount;
    private final InternalTaskCompletionSource completionSource;
    private Exception exception;
    private int successCount;
    private int failureCount;
    private int cancelCount;
    private boolean cancelled;

    public AllTasksListener(int totalCount, InternalTaskCompletionSource completionSource) {
        this.totalCount = totalCount;
        this.completionSource = completionSource;
    }

    @Override
    public final void onCanceled() {
        synchronized (lock) {
            ++cancelCount;
            cancelled = true;
            checkCompletion();
        }
    }

    @Override
    public final void onSuccess(T value) {
        synchronized (lock) {
            ++successCount;
            checkCompletion();
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        synchronized (lock) {

            // If multiple tasks fail, the exception isn't deterministic. It could be from
            // any of the failed tasks
            ++failureCount;
            // Each failure overwrites the previous one, so only the last reported failure becomes
            // the cause.
            this.exception = exception;
            checkCompletion();
        }
    }

    private void checkCompletion() {
        // Fires exactly once when the counts reach totalCount; with a totalCount of zero no
        // callback arrives, so nothing ever completes the source.
        if (successCount + failureCount + cancelCount == totalCount) {
            // A failure outranks cancellation: 1 failed and 2 canceled of 3 still completes with
            // an exception.
            if (exception != null) {
                completionSource.setException(new ExecutionException(
                        failureCount + " out of " + totalCount + " underlying tasks failed", exception
                ));
            } else if (cancelled) {
                completionSource.setCanceled();
            } else {
                completionSource.setResult(null);
            }
        }
    }

}
