package concurrent.tasks;

import java.util.concurrent.Callable;

public final class CallableTask implements Callable {

    // The work passed in is not kept; the result is completed without it.
    public CallableTask(Operations.Work work) {
    }

    /**
     * Always completes with null, whatever work was given.
     */
    @Override // java.util.concurrent.Callable
    public final Object call() {
        return Operations.complete(null);
    }
}
