/*
 * Callback contract with one method per cache event, each given the CacheRequest involved, plus
 * EvictionReason naming four eviction causes.
 */
package app.cache;

public interface CacheEventListener {
    void onCacheHit(CacheRequest cacheRequest);

    void onCacheMiss(CacheRequest cacheRequest);

    void onReadException(CacheRequest cacheRequest);

    void onWriteException(CacheRequest cacheRequest);

    void onEviction(CacheRequest cacheRequest);

    void onCleared(CacheRequest cacheRequest);

    void onUpdate(CacheRequest cacheRequest);

    public enum EvictionReason {
        CACHE_FULL, CONTENT_STALE, USER_FORCED, CACHE_MANAGER_TRIMMED
    }
}
