/*
 * A static factory that wraps an already known result in an Operation from outside the package,
 * while Work is a task that returns a result.
 */
package concurrent.tasks;

public final class Operations {
    public interface Work {
        Object run();
    }

    /**
     * An operation that has already finished with the given result.
     */
    public static Operation complete(Object result) {
        return new Operation(result);
    }
}
