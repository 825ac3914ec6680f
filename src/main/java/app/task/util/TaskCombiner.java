package app.task.util;

import app.task.CancellationTokenSource;
import app.task.Continuation;
import app.task.Task;
import app.task.TaskCompletionSource;
import app.task.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskCombiner {

    // Runs callbacks directly on the thread that completes the task
    private static final Executor DIRECT_EXECUTOR = Runnable::run;

    /**
     * Shared by both tasks; success or failure settles the result straight away, whichever comes
     * first.
     */
    private static Task onCompleteAttempt(TaskCompletionSource tcs, AtomicBoolean hasComplete,
                                          CancellationTokenSource cancellationSource, Task finishedTask) {
        if (finishedTask.isSuccessful()) {
            tcs.setResult(finishedTask.getResult());
        } else if (finishedTask.getException() != null) {
            tcs.setException(finishedTask.getException());
        } else if (hasComplete.getAndSet(true)) {
            cancellationSource.cancel();
        }
        // else this one was canceled but the other one hasn't finished, so
        // we keep going and hope the other one succeeds

        return Tasks.forResult(null);
    }

    /**
     * Completes with the outcome of whichever given {@link Task} first succeeds or fails; the
     * result is canceled only when both tasks are canceled.
     */
    public static <T> Task<T> orIfFailed(Task<T> task, Task<T> other) {
        CancellationTokenSource cancellationSource = new CancellationTokenSource();
        // Cancelling the token source is what makes the returned task canceled.
        TaskCompletionSource tcs = new TaskCompletionSource<>(cancellationSource.getToken());
        AtomicBoolean hasComplete = new AtomicBoolean(false);

        Continuation onCompleteAttempt =
                finishedTask -> onCompleteAttempt(tcs, hasComplete, cancellationSource, finishedTask);

        // Runs directly, so the outcome is applied on whichever thread finishes each task.
        task.addOnCompleteListener(DIRECT_EXECUTOR, onCompleteAttempt);
        other.addOnCompleteListener(DIRECT_EXECUTOR, onCompleteAttempt);

        return tcs.getTask();
    }
}
