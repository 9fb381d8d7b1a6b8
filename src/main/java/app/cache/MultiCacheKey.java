/*
 * Composite key over an ordered list of sub-keys: its URI is the first sub-key's, it is never a
 * resource identifier, and equality and hash delegate to the list, so the same keys in another
 * order form a different key.
 */
package app.cache;

import java.util.List;

public class MultiCacheKey implements CacheKey {
   /**
    * Stored by reference, not copied.
    */
   List<CacheKey> keys;

    public MultiCacheKey(List<CacheKey> keys) {
        this.keys = keys;
    }

    @Override
    public String getUriString() {
        return keys.get(0).getUriString();
    }

    @Override
    public boolean isResourceIdentifier() {
        return false;
    }

    public List<CacheKey> getKeys() {
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof MultiCacheKey) {
            MultiCacheKey multiCacheKey = (MultiCacheKey) o;
            return keys.equals(multiCacheKey.keys);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }

    @Override
    public String toString() {
        return "MultiCacheKey:" + keys.toString();
    }
}
