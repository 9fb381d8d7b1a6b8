package concurrent.tasks;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes an operation's finish to the graph along with the node, continuation, cancel flag and
 * three sets captured here.
 */
public final class ResultCallback implements Operation.Listener {
    public final OperationGraph.Node node;
    public final Continuation continuation;
    public final Continuation.Step step;
    public final AtomicBoolean cancelled;
    public final Set firstSet;
    public final Set secondSet;
    public final Set thirdSet;
    public final OperationGraph graph;

    public ResultCallback(OperationGraph.Node node, Continuation continuation, Continuation.Step step, AtomicBoolean cancelled, Set firstSet, Set secondSet, Set thirdSet, OperationGraph graph) {
        this.node = node;
        this.continuation = continuation;
        this.step = step;
        this.cancelled = cancelled;
        this.firstSet = firstSet;
        this.secondSet = secondSet;
        this.thirdSet = thirdSet;
        this.graph = graph;
    }

    @Override // concurrent.tasks.Operation.Listener
    public final void onFinished(Operation operation) {
        OperationGraph.onNodeFinished(this.node, this.continuation, this.step, this.cancelled, this.firstSet, this.secondSet, this.thirdSet, this.graph, operation);
    }
}
