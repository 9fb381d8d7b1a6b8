/*
 * Handle whose reference to the value is dropped only by its finalizer: close does nothing, and
 * clone hands back the same object, so the shared count never grows past the first handle.
 */
package closeable.ref;

import app.logging.Logger;

public class FinalizerCloseableReference<T> extends CloseableReference<T> {
    @Override // java.io.Closeable, closeable.ref.CloseableReference, java.lang.AutoCloseable
    public void close() {
    }

    FinalizerCloseableReference(T instance, ResourceReleaser<T> releaser, LeakHandler leakHandler, Throwable stackTrace) {
        super(instance, releaser, leakHandler, stackTrace, true);
    }

    /**
     * Returning this adds no reference, so every clone is the one object the finalizer will
     * release.
     */
    @Override // closeable.ref.CloseableReference
    public CloseableReference<T> clone() {
        return this;
    }

    /**
     * Because close never sets the flag, this normally reaches deleteReference once the handle is
     * collected, after logging a warning with the value's type.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            synchronized (this) {
                if (this.closed) {
                    return;
                }
            }
            T value = this.sharedReference.get();
            Logger.warnWithTag("FinalizerCloseableReference", "Finalized without closing: %x %x (type = %s)", System.identityHashCode(this), System.identityHashCode(this.sharedReference), value != null ? value.getClass().getName() : null);
            this.sharedReference.deleteReference();
        } finally {
            super.finalize();
        }
    }
}
