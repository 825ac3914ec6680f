/*
 * Each dispatch schedules a ContinuationRunnable for the finished task on the given executor; that
 * runnable applies the continuation and writes its return value, or its failure, into the
 * completion source.
 */
package app.task;

import java.util.concurrent.Executor;

/**
 * Executes a {@link Continuation} and dispatches the result of that continuation to a
 * {@link InternalTaskCompletionSource}.
 */
final class ContinuationExecutor implements TaskDispatcher {
    private final Executor executor;
    private final Continuation continuation;
    private final InternalTaskCompletionSource completionSource;

    @Override
    public final void dispatch(Task task) {
        ContinuationRunnable runnable = new ContinuationRunnable(this, task);
        executor.execute(runnable);
    }

    public ContinuationExecutor(Executor executor, Continuation continuation,
                                InternalTaskCompletionSource completionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    /**
     * These static accessors expose the continuation and completion source to
     * ContinuationRunnable.
     */
    static Continuation getContinuation(ContinuationExecutor owner) {
        return owner.continuation;
    }

    static InternalTaskCompletionSource getCompletionSource(ContinuationExecutor owner) {
        return owner.completionSource;
    }

}
