/*
 * Immutable carrier for an operation's final value, handed to OutcomeDispatcher receivers.
 */
package concurrent.tasks;

/**
 * The value an operation ended with.
 */
public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }
}
