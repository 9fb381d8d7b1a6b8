/*
 * Holds one value through three SoftReference fields that set fills together and clear empties
 * together; get reads only the first.
 */
package closeable.ref;

import java.lang.ref.SoftReference;

public class SoftReferenceHolder<T> {
    SoftReference<T> first = null;
    SoftReference<T> second = null;
    SoftReference<T> third = null;

    public void clear() {
        if (this.first != null) {
            this.first.clear();
            this.first = null;
        }
        if (this.second != null) {
            this.second.clear();
            this.second = null;
        }
        if (this.third != null) {
            this.third.clear();
            this.third = null;
        }
    }

    /**
     * Returns null before any set, after clear, or once the collector has cleared the first soft
     * reference.
     */
    public T get() {
        if (this.first == null) {
            return null;
        }
        return this.first.get();
    }

    public void set(T obj) {
        this.first = new SoftReference<>(obj);
        this.second = new SoftReference<>(obj);
        this.third = new SoftReference<>(obj);
    }
}
