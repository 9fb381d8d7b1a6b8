/*
 * Implements the image pipeline's ImageCacheStatsTracker with every callback left empty, so
 * wherever a tracker is required, cache puts, hits, misses and disk failures are simply not
 * recorded. One shared instance is created lazily, and the class keeps no state beyond that
 * reference.
 */
package imagecache;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;
import com.facebook.imagepipeline.cache.MemoryCache;

public class NoOpImageListener implements ImageCacheStatsTracker {
    private static NoOpImageListener instance;

    // singleton

    private NoOpImageListener() {}

    /**
     * Synchronizing on the class makes the null check and creation atomic, so concurrent first
     * callers still receive the same instance.
     */
    public static synchronized NoOpImageListener getInstance() {
        if (instance == null) {
            instance = new NoOpImageListener();
        }
        return instance;
    }

    @Override
    public void onBitmapCachePut(CacheKey cacheKey) {}

    /**
     * Both register methods, here and for the encoded cache, keep no reference to the memory cache
     * they receive.
     */
    @Override
    public void registerBitmapMemoryCache(MemoryCache<?, ?> memoryCache) {};

    @Override
    public void onBitmapCacheHit(CacheKey cacheKey) {}

    @Override
    public void onBitmapCacheMiss(CacheKey cacheKey) {}

    @Override
    public void onMemoryCachePut(CacheKey cacheKey) {}

    @Override
    public void onMemoryCacheHit(CacheKey cacheKey) {}

    @Override
    public void onMemoryCacheMiss(CacheKey cacheKey) {}

    @Override
    public void onStagingAreaHit(CacheKey cacheKey) {}

    @Override
    public void onStagingAreaMiss(CacheKey cacheKey) {}

    @Override
    public void registerEncodedMemoryCache(MemoryCache<?, ?> memoryCache) {};

    @Override
    public void onDiskCacheHit(CacheKey cacheKey) {}

    @Override
    public void onDiskCacheMiss(CacheKey cacheKey) {}

    @Override
    public void onDiskCacheGetFail(CacheKey cacheKey) {}

    @Override
    public void onDiskCachePut(CacheKey cacheKey) {}
}
