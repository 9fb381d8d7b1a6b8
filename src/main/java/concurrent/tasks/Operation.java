/*
 * An immutable holder for a finished result that only this package can construct, and that
 * Listener receives when the work ends.
 */
package concurrent.tasks;

/**
 * A finished piece of work and its result.
 */
public final class Operation {
    private final Object result;

    Operation(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public interface Listener {
        void onFinished(Operation operation);
    }
}
