/*
 * These argument and state checks forward unchanged to com.facebook.common.internal.Preconditions,
 * and checkNotNull returns the reference it was given.
 */
package common;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        return com.facebook.common.internal.Preconditions.checkNotNull(reference);
    }

    public static void checkState(boolean expression) {
        com.facebook.common.internal.Preconditions.checkState(expression);
    }
}
