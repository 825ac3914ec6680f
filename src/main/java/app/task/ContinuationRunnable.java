/*
 * Applies the continuation to a finished task and completes the owner's completion source with
 * whatever it returns, null included.
 */
package app.task;

import com.google.android.gms.tasks.RuntimeExecutionException;

final class ContinuationRunnable implements Runnable {
    final ContinuationExecutor owner;
    final Task task;

    @Override
    public final void run() {
        // A canceled input skips the continuation entirely and cancels the result.
        if (task.isCanceled()) {
            ContinuationExecutor.getCompletionSource(owner).setCanceled();
            return;
        }
        Object result;
        try {
            result = ContinuationExecutor.getContinuation(owner).apply(task);
        } catch (RuntimeExecutionException e) {
            // Failures wrapped in RuntimeExecutionException are unwrapped to their Exception
            // cause; any other exception, or a wrapper whose cause is not an Exception, is set
            // unchanged.
            if (e.getCause() instanceof Exception) {
                ContinuationExecutor.getCompletionSource(owner).setException((Exception) e.getCause());
                return;
            }
            ContinuationExecutor.getCompletionSource(owner).setException(e);
            return;
        } catch (Exception e) {
            ContinuationExecutor.getCompletionSource(owner).setException(e);
            return;
        }
        ContinuationExecutor.getCompletionSource(owner).setResult(result);
    }

    ContinuationRunnable(ContinuationExecutor owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

}
