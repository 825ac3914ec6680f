/*
 * Runs on the dispatcher's executor and calls its listener's onCanceled while holding the
 * dispatcher's lock, re-reading the listener so a null one is skipped.
 */
package app.task;

/**
 * This runnable invokes the CompletionListener callback in the proper execution context.
 */
final class CancelNotifyRunnable implements Runnable {
    final CancellationDispatcher dispatcher;

    @Override
    public final void run() {
        synchronized (CancellationDispatcher.getLock(dispatcher)) {
            if (CancellationDispatcher.getListener(dispatcher) != null) {
                CancellationDispatcher.getListener(dispatcher).onCanceled();
            }
        }
    }

    CancelNotifyRunnable(CancellationDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

}
