/*
 * Standard handle whose clones each join the same SharedReference, and whose finalizer reports and
 * closes a handle that was garbage-collected while still open.
 */
package closeable.ref;

import common.Preconditions;
import app.logging.Logger;

public class DefaultCloseableReference<T> extends CloseableReference<T> {
    private DefaultCloseableReference(SharedReference<T> sharedReference, LeakHandler leakHandler, Throwable stackTrace) {
        super(sharedReference, leakHandler, stackTrace);
    }

    @Override // closeable.ref.CloseableReference
    public CloseableReference<T> clone() {
        Preconditions.checkState(isOpen());
        // Fails when closed; the clone's stack trace wraps the original as its cause, so a leak
        // report shows both where the value was created and where it was cloned.
        return new DefaultCloseableReference(this.sharedReference, this.leakHandler, this.stackTrace != null ? new Throwable(this.stackTrace) : null);
    }

    /**
     * A closed handle is skipped; otherwise it logs, passes the captured stack trace to the leak
     * handler, then calls close to drop the reference.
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
            Logger.warnWithTag("DefaultCloseableReference", "Finalized without closing: %x %x (type = %s)", System.identityHashCode(this), System.identityHashCode(this.sharedReference), value != null ? value.getClass().getName() : null);
            this.leakHandler.onLeakDetected((SharedReference<Object>) this.sharedReference, this.stackTrace);
            close();
        } finally {
            super.finalize();
        }
    }

    DefaultCloseableReference(T instance, ResourceReleaser<T> releaser, LeakHandler leakHandler, Throwable stackTrace) {
        super(instance, releaser, leakHandler, stackTrace, true);
    }
}
