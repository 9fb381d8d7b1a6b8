/*
 * Handle built with keepAlive false whose clones each add a reference to the same SharedReference,
 * while close comes from the base class.
 */
package closeable.ref;

import common.Preconditions;

public class SharedCloseableReference<T> extends CloseableReference<T> {
    private SharedCloseableReference(SharedReference<T> sharedReference, LeakHandler leakHandler, Throwable stackTrace) {
        super(sharedReference, leakHandler, stackTrace);
    }

    @Override // closeable.ref.CloseableReference
    public CloseableReference<T> clone() {
        Preconditions.checkState(isOpen());
        // Unlike DefaultCloseableReference, the clone reuses the same Throwable instead of
        // wrapping it.
        return new SharedCloseableReference(this.sharedReference, this.leakHandler, this.stackTrace);
    }

    SharedCloseableReference(T instance, ResourceReleaser<T> releaser, LeakHandler leakHandler, Throwable stackTrace) {
        super(instance, releaser, leakHandler, stackTrace, false);
    }
}
