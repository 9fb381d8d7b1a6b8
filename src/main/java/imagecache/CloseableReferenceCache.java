package imagecache;

import app.cache.CacheKey;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.logging.FLog;
import closeable.ref.CloseableReference;
import com.facebook.imagepipeline.image.EncodedImage;

import java.util.HashMap;
import java.util.Map;

public class CloseableReferenceCache {
    private static final Class<?> TAG = CloseableReferenceCache.class;

    private Map<CacheKey, EncodedImage> entries;

    private CloseableReferenceCache() {
        entries = new HashMap<>();
    }

    public static CloseableReferenceCache create() {
        return new CloseableReferenceCache();
    }


    private synchronized void logCount() {
        FLog.o(TAG, "Count = %d", entries.size());
    }

    /**
     * Looks up the cached value for the key; a stale entry is removed and null is returned.
     */
    public synchronized EncodedImage get(CacheKey key) {
        Preconditions.g(key);
        EncodedImage cachedValue = entries.get(key);

        if (cachedValue == null) {
            return cachedValue;
        }
        synchronized (cachedValue) {
            if (EncodedImage.b0(cachedValue)) {
                return EncodedImage.i(cachedValue);
            }
            entries.remove(key);
            FLog.v(
                    TAG,
                    "Found closed reference %d for key %s (%d)",
                    System.identityHashCode(cachedValue),
                    key.a(),
                    System.identityHashCode(key));
            return null;
        }
    }

    /**
     * Stores a value for the key, replacing any earlier one.
     */
    public synchronized void put(
            CacheKey key, EncodedImage value) {

        Preconditions.g(key);
        Preconditions.b(EncodedImage.b0(value));
        EncodedImage.m(entries.put(key, EncodedImage.i(value)));
        logCount();
    }

    /**
     * Removes the key/value pair from the cache.
     */
    public boolean remove(final CacheKey key) {

        Preconditions.g(key);
        final EncodedImage referenceToRemove;
        synchronized (this) {
            referenceToRemove = entries.remove(key);
        }
        if (referenceToRemove == null) {
            return false;
        }
        try {
            return referenceToRemove.a0();
        } finally {

            referenceToRemove.close();
        }
    }

    /**
     * Removes the key/value pair from the cache if the current value is the same as |value|.
     */
    public synchronized boolean removeIfSame(
            CacheKey key, EncodedImage value) {
        Preconditions.g(key);
        Preconditions.g(value);
        Preconditions.b(EncodedImage.b0(value));
        final EncodedImage referenceToRemove = entries.get(key);
        if (referenceToRemove == null) {
            return false;
        }
        // This is not an exact identity check because we may not add the exact {@code value} instance.
        final CloseableReference referenceToRemoveInner = referenceToRemove.u();
        final CloseableReference newReferenceInner = value.u();
        try {
            if (referenceToRemoveInner == null || newReferenceInner == null || referenceToRemoveInner.Q() != newReferenceInner.Q()) {
                return false;
            } else {
                entries.remove(key);
            }
        } finally {
            CloseableReference.J(newReferenceInner);
            CloseableReference.J(referenceToRemoveInner);
            EncodedImage.m(referenceToRemove);
        }
        logCount();
        return true;
    }

}
