/*
 * Only canceled tasks trigger anything here: the listener is checked under the lock and, if
 * present, a CancelNotifyRunnable goes to the executor, which checks it again under the same lock
 * before calling it.
 */
package app.task;

import java.util.concurrent.Executor;

/**
 * Dispatcher that notifies a {@link CompletionListener} in the given executor only if the task
 * that completes has been canceled.
 */
final class CancellationDispatcher implements TaskDispatcher {
    private final Object lock = new Object();
    private final Executor executor;
    private CompletionListener listener;

    @Override
    public final void dispatch(Task task) {
        if (task.isCanceled()) {
            synchronized (lock) {
                if (listener == null) {
                    return;
                }
            }

            executor.execute(new CancelNotifyRunnable(this));
        }
    }

    public CancellationDispatcher(Executor executor, CompletionListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * These static accessors let CancelNotifyRunnable reach the private listener and lock.
     */
    static CompletionListener getListener(CancellationDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(CancellationDispatcher dispatcher) {
        return dispatcher.lock;
    }

}
