/*
 * Cache key wrapping one non-null string, with a resource-identifier flag that defaults to false;
 * the string serves as both the URI and the toString result.
 */
package app.cache;

import app.common.Checks;

public class SimpleCacheKey implements CacheKey {
    final String key;
    final boolean resourceId;

    public SimpleCacheKey(String key) {
        this(key, false);
    }

    public SimpleCacheKey(String key, boolean resourceId) {
        this.key = Checks.checkNotNull(key);
        this.resourceId = resourceId;
    }

    @Override
    public String getUriString() {
        return this.key;
    }

    @Override
    public boolean isResourceIdentifier() {
        return this.resourceId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof SimpleCacheKey) {
            SimpleCacheKey cacheKey = (SimpleCacheKey) o;
            // Equality and hash look only at the string, so keys that differ only in resourceId
            // are equal, and a MultiCacheKey never equals one.
            return this.key.equals(cacheKey.key);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return this.key;
    }
}
