/*
 * Counts the handles that share one value and frees it through a ResourceReleaser when the last
 * handle goes. addReference and deleteReference change the count under the object's lock. Once the
 * count reaches 0, value is null and any further add or delete fails its state check.
 */
package closeable.ref;

import common.Preconditions;

/**
 * The value shared by every CloseableReference handle, with its count. The count starts at 1;
 * when it falls to 0 the value is dropped and handed to the releaser.
 */
public class SharedReference<T> {
    private T value;
    private int refCount;
    private final ResourceReleaser<T> releaser;

    // keepAlive only marks values kept for debugging reports; release is the same either way.
    public SharedReference(T value, ResourceReleaser<T> releaser, boolean keepAlive) {
        this.value = Preconditions.checkNotNull(value);
        this.releaser = Preconditions.checkNotNull(releaser);
        this.refCount = 1;
    }

    public synchronized T get() {
        return value;
    }

    public synchronized void addReference() {
        Preconditions.checkState(refCount > 0);
        refCount++;
    }

    /**
     * The releaser runs outside the lock, once, when the last count is removed.
     */
    public void deleteReference() {
        T released;
        synchronized (this) {
            Preconditions.checkState(refCount > 0);
            if (--refCount > 0) {
                return;
            }
            released = value;
            // The field is cleared inside the lock, so get() returns null once the value has been
            // handed to the releaser.
            value = null;
        }
        releaser.release(released);
    }
}
