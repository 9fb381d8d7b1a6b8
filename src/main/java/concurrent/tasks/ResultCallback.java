/*
 * Listener that carries everything OperationGraph.onNodeFinished needs when a node's operation
 * completes, so the graph's per-run state travels with the callback instead of living in the
 * graph.
 */
package concurrent.tasks;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes an operation's finish to the graph along with the node, continuation, cancel flag and
 * its pending, done and skipped sets.
 */
public final class ResultCallback implements Operation.Listener {
    public final OperationGraph.Node node;
    public final Continuation continuation;
    public final Continuation.Step step;
    public final AtomicBoolean cancelled;
    public final Set pending;
    public final Set done;
    public final Set skipped;
    public final OperationGraph graph;

    public ResultCallback(OperationGraph.Node node, Continuation continuation, Continuation.Step step, AtomicBoolean cancelled, Set pending, Set done, Set skipped, OperationGraph graph) {
        this.node = node;
        this.continuation = continuation;
        this.step = step;
        this.cancelled = cancelled;
        this.pending = pending;
        this.done = done;
        this.skipped = skipped;
        this.graph = graph;
    }

    @Override // concurrent.tasks.Operation.Listener
    public final void onFinished(Operation operation) {
        // Passes each captured field unchanged, in constructor order, followed by the finished
        // operation; this class keeps no state of its own beyond those fields.
        OperationGraph.onNodeFinished(this.node, this.continuation, this.step, this.cancelled, this.pending, this.done, this.skipped, this.graph, operation);
    }
}
