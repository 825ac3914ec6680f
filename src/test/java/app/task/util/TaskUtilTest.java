/*
 * Tests TaskCombiner.orIfFailed and SerialExecutor with tasks completed by hand through
 * TaskCompletionSource. orIfFailed must settle with whichever input finishes first, success or
 * failure, and be canceled only when both inputs are. SerialExecutor must run steps in order,
 * continue past a step that throws, and hold later steps while a step's returned task is pending.
 */
package app.task.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import app.task.CancellationTokenSource;
import app.task.Task;
import app.task.TaskCompletionSource;
import app.task.Tasks;

public class TaskUtilTest {
    /**
     * A single worker thread runs every SerialExecutor step; tearDown stops it with shutdownNow,
     * which interrupts a step that is still running.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        pool.shutdownNow();
    }

    /** Waits until the task completes, whatever its outcome. */
    private static <T> Task<T> await(Task<T> task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Runnable::run calls the listener on whichever thread completes the task; the listener
        // returns a Task, here an empty result.
        task.addOnCompleteListener(Runnable::run, finished -> {
            done.countDown();
            return Tasks.forResult(null);
        });
        // Waits at most five seconds, so a task that never completes fails the test instead of
        // hanging it.
        assertTrue("task did not complete", done.await(5, TimeUnit.SECONDS));
        return task;
    }

    /**
     * Each source is tied to its own token, so calling cancel() on that token source is how a test
     * cancels the task.
     */
    private static <T> TaskCompletionSource<T> source(CancellationTokenSource cancel) {
        return new TaskCompletionSource<>(cancel.getToken());
    }

    @Test
    public void orIfFailedTakesTheFirstSuccessOrFailure() throws Exception {
        TaskCompletionSource<String> first = source(new CancellationTokenSource());
        TaskCompletionSource<String> second = source(new CancellationTokenSource());
        // second completes before first, so its value wins and first's later result is ignored.
        Task<String> either = TaskCombiner.orIfFailed(first.getTask(), second.getTask());
        second.setResult("second");
        first.setResult("first");
        assertEquals("second", await(either).getResult());

        TaskCompletionSource<String> failing = source(new CancellationTokenSource());
        TaskCompletionSource<String> late = source(new CancellationTokenSource());
        Task<String> failed = TaskCombiner.orIfFailed(failing.getTask(), late.getTask());
        IllegalStateException boom = new IllegalStateException("boom");
        // The failure arrives before late's result, so the combined task fails with that same
        // exception object instead of taking the later success.
        failing.setException(boom);
        late.setResult("late");
        assertFalse(await(failed).isSuccessful());
        assertSame(boom, failed.getException());
    }

    @Test
    public void orIfFailedIsCanceledOnlyWhenBothAre() throws Exception {
        CancellationTokenSource cancelFirst = new CancellationTokenSource();
        CancellationTokenSource cancelSecond = new CancellationTokenSource();
        TaskCompletionSource<String> first = source(cancelFirst);
        TaskCompletionSource<String> second = source(cancelSecond);
        Task<String> either = TaskCombiner.orIfFailed(first.getTask(), second.getTask());
        // Canceling one input does not cancel the combined task; the other input's value is used.
        cancelFirst.cancel();
        second.setResult("kept");
        assertEquals("kept", await(either).getResult());

        CancellationTokenSource cancelA = new CancellationTokenSource();
        CancellationTokenSource cancelB = new CancellationTokenSource();
        Task<String> both = TaskCombiner.orIfFailed(TaskUtilTest.<String>source(cancelA).getTask(), TaskUtilTest.<String>source(cancelB).getTask());
        cancelA.cancel();
        cancelB.cancel();
        assertTrue(await(both).isCanceled());
    }

    @Test
    public void serialExecutorRunsInOrderPastFailures() throws Exception {
        SerialExecutor serial = new SerialExecutor(pool);
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        serial.enqueue(() -> order.add("one"));
        // This step throws, yet the steps queued after it must still run.
        serial.enqueue(() -> {
            order.add("two");
            throw new IllegalStateException("step fails");
        });
        TaskCompletionSource<String> inner = source(new CancellationTokenSource());
        // enqueueTask waits for the returned task, so step four stays queued until inner
        // completes.
        Task<String> third = serial.enqueueTask(() -> {
            order.add("three");
            return inner.getTask();
        });
        Task<Void> fourth = serial.enqueue(() -> order.add("four"));
        // The pause gives the worker time to run step four if it were not held back; the order
        // must still stop at three.
        Thread.sleep(100);
        assertEquals(List.of("one", "two", "three"), order);
        inner.setResult("inner");
        assertEquals("inner", await(third).getResult());
        await(fourth);
        assertTrue(fourth.isSuccessful());
        assertEquals(List.of("one", "two", "three", "four"), order);
    }

    @Test
    public void serialExecutorExecuteRunsDirectly() throws Exception {
        SerialExecutor serial = new SerialExecutor(pool);
        TaskCompletionSource<String> blocker = source(new CancellationTokenSource());
        // blocker is never completed, so the queue stays stuck behind this step; execute must
        // still run its runnable at once.
        serial.enqueueTask(() -> blocker.getTask());
        CountDownLatch ran = new CountDownLatch(1);
        serial.execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertSame(pool, serial.getExecutorService());
    }
}
