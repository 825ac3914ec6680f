/*
 * Receives the result of a task that finished successfully.
 */
package app.task;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
