/*
 * A pooled object calls throwIfRecycled before it is used, and only this package can set the flag.
 */
package pool;

/**
 * Tracks whether a pooled object is back in its pool, so use after release can be caught.
 */
public final class StateVerifier {
    /**
     * Volatile, so a release made on one thread is seen by a check on another.
     */
    private volatile boolean recycled;

    public void throwIfRecycled() {
        if (recycled) {
            throw new IllegalStateException("Already released");
        }
    }

    void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
