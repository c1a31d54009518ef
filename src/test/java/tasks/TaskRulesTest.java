/*
 * Pins down how ResultTask, TaskCompletionSource and AsyncExecutor settle: the first outcome of a
 * source is final, a failed task keeps the exact exception thrown, continueWithTask waits for the
 * task its continuation returns, and await throws TimeoutException when nothing settles in time.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {
    @Test
    public void firstOutcomeWinsAndLaterOnesAreIgnored() throws Exception {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // Only this first call counts; the later exception and result are expected to be ignored
        // rather than throw.
        source.setResult("first");
        source.setException(new IllegalStateException("late"));
        source.setResult("second");
        assertTrue(source.getTask().isSuccessful());
        assertEquals("first", AsyncExecutor.await(source.getTask()));
    }

    @Test
    public void failedWorkKeepsItsOwnException() throws Exception {
        IllegalArgumentException thrown = new IllegalArgumentException("bad");
        ResultTask<String> task = AsyncExecutor.submit(() -> {
            // The same instance is checked below, both as the cause of await's ExecutionException
            // and through getException.
            throw thrown;
        });
        try {
            AsyncExecutor.await(task, 5, TimeUnit.SECONDS);
            fail("await should throw");
        } catch (ExecutionException e) {
            assertSame(thrown, e.getCause());
        }
        assertSame(thrown, task.getException());
        assertFalse(task.isSuccessful());
    }

    @Test
    public void continueWithTaskSettlesWithTheContinuationsTask() throws Exception {
        TaskCompletionSource<Integer> inner = new TaskCompletionSource<>();
        ResultTask<Integer> chained = AsyncExecutor.submit(() -> 20)
                .continueWithTask(TaskExecutors.immediate(), task -> {
                    // Completing inner later on a background thread shows that the chain waits for
                    // the returned task: 20 + 1 gives 21.
                    TaskExecutors.background().execute(() -> inner.setResult(task.getResult() + 1));
                    return inner.getTask();
                });
        assertEquals(Integer.valueOf(21), AsyncExecutor.await(chained, 5, TimeUnit.SECONDS));
        // A continuation that returns null instead of a task is expected to fail the chain with a
        // NullPointerException.
        ResultTask<Object> nullTask = AsyncExecutor.submit(() -> 1).continueWithTask(TaskExecutors.immediate(), t -> null);
        try {
            AsyncExecutor.await(nullTask, 5, TimeUnit.SECONDS);
            fail("a null continuation task should fail");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
        }
    }

    @Test(expected = TimeoutException.class)
    public void awaitGivesUpAfterTheTimeout() throws Exception {
        // This source is never completed, so the wait can only end by timing out after 100 ms.
        AsyncExecutor.await(new TaskCompletionSource<String>().getTask(), 100, TimeUnit.MILLISECONDS);
    }
}
