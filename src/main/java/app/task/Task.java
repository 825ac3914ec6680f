package app.task;

import java.util.concurrent.Executor;

/**
 * The outcome of an asynchronous operation: successful with a result, failed with an exception, or canceled.
 */
public abstract class Task<T> {

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    public abstract T getResult();

    public abstract Exception getException();

    public abstract Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener);

    public abstract Task<T> addOnFailureListener(Executor executor, CompletionListener listener);

    public abstract Task<T> addOnCanceledListener(Executor executor, CompletionListener listener);

    /**
     * Runs the continuation on every outcome; the returned task finishes when the task the continuation returns does.
     */
    public abstract Task addOnCompleteListener(Executor executor, Continuation continuation);

    public abstract TaskBase<T> addOnCompleteListener(OnCompleteListener<T> listener);
}
