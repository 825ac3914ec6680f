/*
 * Joins the success, failure and cancel callbacks so a single object can implement all three.
 */
package app.task;

interface TaskCallbacks<T> extends OnSuccessListener<T>, CompletionListener {
}
