package app.task;

/**
 * Calls the listener with the task that owns it rather than with the task it was added to.
 */
final class ListenerForwarder implements OnCompleteListener {
    private final Task owner;
    private final OnCompleteListener listener;

    ListenerForwarder(Task owner, OnCompleteListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onComplete(Task task) {
        listener.onComplete(owner);
    }
}
