/*
 * Handle that is always open and never gives up the value: close does nothing, and both clone
 * methods return this same object. Its SharedReference is built with keepAlive false.
 */
package closeable.ref;

public class NoOpCloseableReference<T> extends CloseableReference<T> {
    NoOpCloseableReference(T instance, ResourceReleaser<T> releaser, LeakHandler leakHandler, Throwable stackTrace) {
        super(instance, releaser, leakHandler, stackTrace, false);
    }

    /**
     * Overriding isOpen means get and hashCodeOrZero keep working after close.
     */
    @Override // closeable.ref.CloseableReference
    public boolean isOpen() {
        return true;
    }

    @Override // java.io.Closeable, closeable.ref.CloseableReference, java.lang.AutoCloseable
    public void close() {
    }

    @Override // closeable.ref.CloseableReference
    public CloseableReference<T> clone() {
        return this;
    }

    @Override // closeable.ref.CloseableReference
    public CloseableReference<T> cloneIfOpen() {
        return this;
    }
}
