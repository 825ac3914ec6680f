/*
 * Reacts to a finished task; TaskBase calls each one on completion, or at once when it is added
 * later.
 */
package app.task;

interface TaskDispatcher {
    void dispatch(Task task);
}
