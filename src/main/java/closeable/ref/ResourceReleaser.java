/*
 * SharedReference calls this once, when its count reaches 0.
 */
package closeable.ref;

/**
 * Frees a shared value once its last handle is closed.
 */
public interface ResourceReleaser<T> {
    void release(T value);
}
