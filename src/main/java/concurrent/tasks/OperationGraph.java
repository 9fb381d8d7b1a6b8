/*
 * Tracks how a set of nodes finishes, using pending, done and skipped sets that are shared under
 * the graph's monitor. onNodeFinished stores each result, and hands the done set to the
 * continuation once pending empties without a cancel.
 */
package concurrent.tasks;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Nodes whose operations run apart; the continuation's step runs once no node is pending.
 */
public final class OperationGraph {
    public static final class Node {
        public Object result;
    }

    /**
     * Moves the node from pending to done (to skipped once cancelled) and keeps its result. The
     * last node to finish starts the step, unless the graph was cancelled.
     */
    static void onNodeFinished(Node node, Continuation continuation, Continuation.Step step, AtomicBoolean cancelled, Set pending, Set done, Set skipped, OperationGraph graph, Operation operation) {
        // Every caller must lock this same graph object, because the three sets are mutated and
        // then read here.
        synchronized (graph) {
            node.result = operation.getResult();
            pending.remove(node);
            (cancelled.get() ? skipped : done).add(node);
            if (!pending.isEmpty() || cancelled.get()) {
                return;
            }
        }
        // Called outside the lock, so that dispatching to the executor never holds the graph
        // monitor.
        continuation.proceed(step, done);
    }
}
