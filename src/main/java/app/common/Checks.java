/*
 * Forwards checkNotNull to common.Preconditions and returns what it returns.
 */
package app.common;

public final class Checks {
    public static <T> T checkNotNull(T reference) {
        return common.Preconditions.checkNotNull(reference);
    }
}
