/*
 * Keeps an in-memory map from CacheKey to EncodedImage, guarded by this object's lock, that owns a
 * clone of each stored image. get hands back fresh clones the caller must close, and drops entries
 * found invalid. put closes the image it displaces, and remove and removeIfSame close what the map
 * held when they take an entry out.
 */
package imagecache;

import app.cache.CacheKey;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.EncodedImage;

import java.util.HashMap;
import java.util.Map;

public class CloseableReferenceCache {
    private static final Class<?> TAG = CloseableReferenceCache.class;

    /**
     * Each value is a clone made in put and owned by the map; every access happens under this
     * object's lock.
     */
    private Map<CacheKey, EncodedImage> entries;

    private CloseableReferenceCache() {
        entries = new HashMap<>();
    }

    public static CloseableReferenceCache create() {
        return new CloseableReferenceCache();
    }


    private synchronized void logCount() {
        FLog.v(TAG, "Count = %d", entries.size());
    }

    /**
     * Looks up the cached value for the key; a stale entry is removed and null is returned.
     */
    public synchronized EncodedImage get(CacheKey key) {
        Preconditions.checkNotNull(key);
        EncodedImage cachedValue = entries.get(key);

        if (cachedValue == null) {
            return cachedValue;
        }
        // Locking the image as well keeps the validity check and the clone together, so the clone
        // comes from a value that was valid at that moment.
        synchronized (cachedValue) {
            if (EncodedImage.isValid(cachedValue)) {
                return EncodedImage.cloneOrNull(cachedValue);
            }
            entries.remove(key);
            FLog.v(
                    TAG,
                    "Found closed reference %d for key %s (%d)",
                    System.identityHashCode(cachedValue),
                    key.getUriString(),
                    System.identityHashCode(key));
            return null;
        }
    }

    /**
     * Stores a value for the key, replacing any earlier one.
     */
    public synchronized void put(
            CacheKey key, EncodedImage value) {

        Preconditions.checkNotNull(key);
        Preconditions.checkArgument(EncodedImage.isValid(value));
        // The map stores its own clone, so the caller still owns and must close value; the image
        // displaced from the map, if any, is closed.
        EncodedImage.closeSafely(entries.put(key, EncodedImage.cloneOrNull(value)));
        logCount();
    }

    /**
     * Removes the key/value pair from the cache.
     */
    public boolean remove(final CacheKey key) {

        Preconditions.checkNotNull(key);
        final EncodedImage referenceToRemove;
        // Only the map removal is locked and closing happens outside it; the result is the image's
        // validity just before close, so an already invalid entry yields false.
        synchronized (this) {
            referenceToRemove = entries.remove(key);
        }
        if (referenceToRemove == null) {
            return false;
        }
        try {
            return referenceToRemove.isValid();
        } finally {

            referenceToRemove.close();
        }
    }

    /**
     * Removes the key/value pair from the cache if the current value is the same as |value|.
     */
    public synchronized boolean removeIfSame(
            CacheKey key, EncodedImage value) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(value);
        Preconditions.checkArgument(EncodedImage.isValid(value));
        final EncodedImage referenceToRemove = entries.get(key);
        if (referenceToRemove == null) {
            return false;
        }
        // This is not an exact identity check because we may not add the exact {@code value} instance.
        final CloseableReference referenceToRemoveInner = referenceToRemove.getByteBufferRef();
        final CloseableReference newReferenceInner = value.getByteBufferRef();
        try {
            // Two images match only when both buffer references resolve to the same object through
            // get(); a missing buffer on either side counts as no match.
            if (referenceToRemoveInner == null || newReferenceInner == null || referenceToRemoveInner.get() != newReferenceInner.get()) {
                return false;
            } else {
                entries.remove(key);
            }
        } finally {
            // Both buffer references obtained above and the image read from the map are closed on
            // every path, matching or not.
            CloseableReference.closeSafely(newReferenceInner);
            CloseableReference.closeSafely(referenceToRemoveInner);
            EncodedImage.closeSafely(referenceToRemove);
        }
        logCount();
        return true;
    }

}
