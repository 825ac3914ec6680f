package app.task;

/**
 * This runnable invokes the dispatcher's listener callback in the proper execution context.
 */
final class SuccessNotifyRunnable implements Runnable {
    final SuccessDispatcher owner;
    final Task task;

    @Override
    public final void run() {
        // The listener is re-checked under the lock at run time, not at dispatch time.
        synchronized (SuccessDispatcher.getLock(owner)) {
            if (SuccessDispatcher.getListener(owner) != null) {
                SuccessDispatcher.getListener(owner).onSuccess(task);
            }
        }
    }

    SuccessNotifyRunnable(SuccessDispatcher owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

}
