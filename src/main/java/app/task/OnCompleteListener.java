/*
 * Receives a task once it has finished, whatever its outcome.
 */
package app.task;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
