package app.sync;

public class SyncStatusHolder {
    private static SyncStatusHolder instance;
    private boolean succeeded;
    private String message;
    private Callback listener;

    private SyncStatusHolder() {

    }

    /**
     * Lazy creation without locking; callers are expected on one thread.
     */
    public static SyncStatusHolder getInstance() {
        if (instance == null) {
            instance = new SyncStatusHolder();
        }
        return instance;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * The result is stored even with no listener registered, so a later getMessage or isSucceeded
     * sees it; only the notification needs a listener.
     */
    public void setResult(boolean succeeded, String msg) {
        this.succeeded = succeeded;
        this.message = msg;
        if (listener != null) {
            notifyListener();
        }

    }

    private void notifyListener() {
        listener.onComplete();
    }

    public String getMessage() {
        return message;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public interface Callback {
        void onComplete();
    }
}
