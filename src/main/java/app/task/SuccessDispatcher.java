/*
 * Posts a SuccessNotifyRunnable, built from itself and the task, to the executor only when the
 * task succeeded; a failed or canceled task is ignored. The static getters hand out a given
 * dispatcher's lock and listener.
 */
package app.task;

import java.util.concurrent.Executor;

/**
 * Dispatcher that hands a successful task to its listener in the given executor.
 */
final class SuccessDispatcher implements TaskDispatcher {
    private final Object lock = new Object();
    private final Executor executor;
    private final OnSuccessListener listener;

    SuccessDispatcher(Executor executor, OnSuccessListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void dispatch(Task task) {
        if (task.isSuccessful()) {
            executor.execute(new SuccessNotifyRunnable(this, task));
        }
    }

    static Object getLock(SuccessDispatcher dispatcher) {
        return dispatcher.lock;
    }

    static OnSuccessListener getListener(SuccessDispatcher dispatcher) {
        return dispatcher.listener;
    }
}
