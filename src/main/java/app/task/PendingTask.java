package app.task;

/**
 * Forwards complete listeners to an internal completion source that is finished with an
 * empty result.
 */
final class PendingTask extends TaskBase {
    /**
     * Listeners hang off this source rather than this task, so they fire only once setEmptyResult
     * runs.
     */
    private final InternalTaskCompletionSource completionSource = new InternalTaskCompletionSource<>();

    @Override
    public final TaskBase addOnCompleteListener(OnCompleteListener listener) {
        ListenerForwarder forwarder = new ListenerForwarder(this, listener);
        // Wrapping in a forwarder lets the listener see this task rather than the internal source;
        // callbacks go to the main thread.
        completionSource.addListener(TaskExecutors.MAIN_THREAD, forwarder);
        return this;
    }

    public final void setEmptyResult() {
        completionSource.setRawResult(null);
    }
}
