/*
 * Applies the continuation to the finished task and forwards the returned task's outcome to the
 * owner, or reports the continuation's own failure straight to the completion source; a canceled
 * input is not short-circuited, so the continuation sees it too.
 */
package app.task;

import com.google.android.gms.tasks.RuntimeExecutionException;

final class ChainedTaskRunnable implements Runnable {
    final ChainedTask owner;
    final Task task;

    @Override
    public final void run() {
        Task continuationTask;
        try {
            continuationTask = (Task) ChainedTask.getContinuation(owner).apply(task);
        } catch (RuntimeExecutionException e) {
            // A RuntimeExecutionException carrying an Exception cause is unwrapped so the original
            // failure is reported; otherwise the wrapper itself is set.
            if (e.getCause() instanceof Exception) {
                ChainedTask.getCompletionSource(owner).setException((Exception) e.getCause());
                return;
            }
            ChainedTask.getCompletionSource(owner).setException(e);
            return;
        } catch (Exception e) {
            ChainedTask.getCompletionSource(owner).setException(e);
            return;
        }

        // A null return leaves no task to listen to, so it becomes a failure instead.
        if (continuationTask == null) {
            owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }

        // Forward the outcome of the returned task to the owner
        continuationTask
                .addOnSuccessListener(TaskExecutors.BACKGROUND, owner);
        continuationTask
                .addOnFailureListener(TaskExecutors.BACKGROUND, owner);
        continuationTask
                .addOnCanceledListener(TaskExecutors.BACKGROUND, owner);
    }

    ChainedTaskRunnable(ChainedTask owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

}
