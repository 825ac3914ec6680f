/*
 * A callback with no arguments, for a task that was canceled.
 */
package app.task;

interface OnCanceledListener {
    void onCanceled();
}
