/*
 * Callbacks for a task that ends canceled or with an exception.
 */
package app.task;

interface CompletionListener {
    void onCanceled();

    void onFailure(Exception exception);
}
