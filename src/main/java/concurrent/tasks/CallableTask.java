package concurrent.tasks;

import java.util.concurrent.Callable;

public final class CallableTask implements Callable {

    private final Operations.Work work;

    public CallableTask(Operations.Work work) {
        this.work = work;
    }

    /**
     * Runs the work and completes with its result.
     */
    @Override // java.util.concurrent.Callable
    public final Object call() {
        return Operations.complete(this.work.run());
    }
}
