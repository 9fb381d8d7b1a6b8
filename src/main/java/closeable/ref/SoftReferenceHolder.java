package closeable.ref;

import java.lang.ref.SoftReference;

/**
 * Keeps three soft references to the same object. get reads only the first.
 */
public class SoftReferenceHolder<T> {
    SoftReference<T> first = null;
    SoftReference<T> second = null;
    SoftReference<T> third = null;

    /**
     * Clears each reference and drops it, so a later get returns null until set is called again.
     */
    public void clear() {
        SoftReference<T> softReference = this.first;
        if (softReference != null) {
            softReference.clear();
            this.first = null;
        }
        SoftReference<T> softReference2 = this.second;
        if (softReference2 != null) {
            softReference2.clear();
            this.second = null;
        }
        SoftReference<T> softReference3 = this.third;
        if (softReference3 != null) {
            softReference3.clear();
            this.third = null;
        }
    }

    public T get() {
        SoftReference<T> softReference = this.first;
        if (softReference == null) {
            return null;
        }
        return softReference.get();
    }

    public void set(T obj) {
        this.first = new SoftReference<>(obj);
        this.second = new SoftReference<>(obj);
        this.third = new SoftReference<>(obj);
    }
}
