/*
 * Pairs each receiver with the executor it must be called on. Relay.forward posts one Runnable to
 * that executor, so receive runs there rather than on the caller's thread, unless that executor
 * runs tasks inline.
 */
package concurrent.tasks;

import java.util.concurrent.Executor;

/**
 * Hands outcomes to receivers on the executor each target names.
 */
public final class OutcomeDispatcher {
    public interface Receiver {
        void receive(Outcome outcome);
    }

    public static final class Target {
        final Executor executor;
        final Receiver receiver;

        public Target(Executor executor, Receiver receiver) {
            this.executor = executor;
            this.receiver = receiver;
        }
    }

    static final class Relay {
        static void forward(final Target target, final Outcome outcome) {
            target.executor.execute(new Runnable() {
                @Override
                public void run() {
                    target.receiver.receive(outcome);
                }
            });
        }
    }
}
