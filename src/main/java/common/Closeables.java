/*
 * Closes a resource by passing it and the swallow flag straight to
 * com.facebook.common.internal.Closeables.
 */
package common;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {
    /**
     * Null is ignored. With swallowIOException an IOException from close is logged and dropped.
     */
    public static void close(Closeable closeable, boolean swallowIOException) throws IOException {
        com.facebook.common.internal.Closeables.close(closeable, swallowIOException);
    }
}
