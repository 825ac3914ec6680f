/*
 * Works in two stages: dispatch hands the finished input task to a ChainedTaskRunnable on the
 * executor, which applies the continuation to get a second task and registers this object as that
 * task's success, failure and cancel listener. Each callback copies its outcome into the
 * completion source, so the chain finishes only when the returned task does.
 */
package app.task;

import java.util.concurrent.Executor;

/**
 * Runs a {@link Continuation} that itself returns a {@link Task}, and waits for that
 * {@link Task} to finish before dispatching its own result.
 */
final class ChainedTask<TResult, TContinuationResult>
        implements OnSuccessListener<TContinuationResult>, OnCanceledListener, CompletionListener, TaskDispatcher {
    private final Executor executor;
    private final Continuation continuation;
    private final InternalTaskCompletionSource completionSource;

    @Override
    public final void onCanceled() {
        completionSource.setCanceled();
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        completionSource.setResult(result);
    }

    @Override
    public final void dispatch(Task task) {
        ChainedTaskRunnable runnable = new ChainedTaskRunnable(this, task);
        executor.execute(runnable);
    }

    @Override
    public final void onFailure(Exception exception) {
        completionSource.setException(exception);
    }

    public ChainedTask(Executor executor, Continuation continuation,
                       InternalTaskCompletionSource completionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    /**
     * These static accessors give ChainedTaskRunnable the continuation and the completion source
     * it reports errors to.
     */
    static Continuation getContinuation(ChainedTask owner) {
        return owner.continuation;
    }

    static InternalTaskCompletionSource getCompletionSource(ChainedTask owner) {
        return owner.completionSource;
    }

}
