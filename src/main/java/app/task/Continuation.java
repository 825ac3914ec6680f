/*
 * Computes, from a finished task, what the next chained step receives; it may throw.
 */
package app.task;

public interface Continuation<T, R> {
    R apply(Task<T> task) throws Exception;
}
