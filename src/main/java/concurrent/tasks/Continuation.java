/*
 * Wraps an executor so that a graph's follow-up Step runs on it rather than on the thread that
 * finished the last node. Each proceed call submits one Runnable, which passes the done set to the
 * step.
 */
package concurrent.tasks;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Runs the next step on its executor once a graph has finished.
 */
public final class Continuation {
    private final Executor executor;

    public Continuation(Executor executor) {
        this.executor = executor;
    }

    void proceed(final Step step, final Set done) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                step.run(done);
            }
        });
    }

    public interface Step {
        void run(Set done);
    }
}
