/*
 * Unit tests for the task classes, run on a direct executor so every callback happens on the test
 * thread before the call returns. They check that CallableTask's operation carries the work's
 * result, that ResultListener passes an Outcome unchanged to its target, and that ResultCallback
 * runs the continuation step only once the last pending node has finished, and not at all after
 * cancellation.
 */
package concurrent.tasks;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;

public class TasksTest {
    /**
     * Runs each task inline, so the assertions right after each call see its effects.
     */
    private static final Executor DIRECT = Runnable::run;

    @Test
    public void callableTaskCompletesWithTheWorksResult() {
        Operation operation = (Operation) new CallableTask(() -> "done").call();
        assertEquals("done", operation.getResult());
    }

    @Test
    public void resultListenerForwardsToItsTarget() {
        final List<Outcome> received = new ArrayList<>();
        Outcome outcome = new Outcome(7);
        new ResultListener(new OutcomeDispatcher.Target(DIRECT, received::add)).receive(outcome);
        assertSame(outcome, received.get(0));
    }

    @Test
    public void stepRunsOnceTheLastNodeFinishesUnlessCancelled() {
        final List<Set> runs = new ArrayList<>();
        Continuation.Step step = runs::add;
        OperationGraph.Node a = new OperationGraph.Node(), b = new OperationGraph.Node();
        Set pending = new HashSet(), done = new HashSet(), skipped = new HashSet();
        pending.add(a);
        pending.add(b);
        AtomicBoolean cancelled = new AtomicBoolean();
        OperationGraph graph = new OperationGraph();
        Continuation continuation = new Continuation(DIRECT);
        // The first of two pending nodes finishing must not run the step yet.
        new ResultCallback(a, continuation, step, cancelled, pending, done, skipped, graph).onFinished(Operations.complete("ra"));
        assertTrue(runs.isEmpty());
        new ResultCallback(b, continuation, step, cancelled, pending, done, skipped, graph).onFinished(Operations.complete("rb"));
        assertEquals(1, runs.size());
        // The step runs once, given a set of two entries after both nodes finished.
        assertEquals(2, runs.get(0).size());
        // The node keeps the result it finished with.
        assertEquals("ra", a.result);

        OperationGraph.Node c = new OperationGraph.Node();
        pending.add(c);
        // With cancelled set, the finishing node is put in skipped and the step does not run
        // again.
        cancelled.set(true);
        new ResultCallback(c, continuation, step, cancelled, pending, done, skipped, graph).onFinished(Operations.complete(null));
        assertEquals(1, runs.size());
        assertTrue(skipped.contains(c));
    }
}
