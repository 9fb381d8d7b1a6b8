package imagecache;

import app.cache.CacheKey;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Builds the bitmap memory cache.
 */
public interface f_2 {
    CountingMemoryCache<CacheKey, CloseableImage> a(Supplier<MemoryCacheParams> paramsSupplier, MemoryTrimmableRegistry trimmableRegistry, MemoryCache.CacheTrimStrategy trimStrategy, boolean storeEntrySize, boolean ignoreSizeMismatch, CountingMemoryCache.EntryStateObserver<CacheKey> observer);
}
