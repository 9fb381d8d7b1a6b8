/*
 * Builds Fresco's bitmap memory cache as an LRU counting cache that measures entries by each
 * image's own byte size. It registers the cache so that memory-pressure events reach it, and each
 * event is then scaled by the trim strategy it was given.
 */
package imagecache;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheFactory;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.LruCountingMemoryCache;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.cache.ValueDescriptor;
import com.facebook.imagepipeline.image.CloseableImage;

public class LruBitmapMemoryCacheFactory implements BitmapMemoryCacheFactory {
    @Override
    public CountingMemoryCache<CacheKey, CloseableImage> create(Supplier<MemoryCacheParams> paramsSupplier, MemoryTrimmableRegistry trimmableRegistry, MemoryCache.CacheTrimStrategy trimStrategy, boolean storeEntrySize, boolean ignoreSizeMismatch, CountingMemoryCache.EntryStateObserver<CacheKey> observer) {
        // sizes each cached image for the memory cache
        ValueDescriptor sizeDescriptor = new ValueDescriptor<CloseableImage>() {
            @Override
            public int getSizeInBytes(CloseableImage image) {
                // Sizes come from the decoded image itself, so the cache's byte totals follow the
                // real bitmap memory.
                return image.getSizeInBytes();
            }
        };
        // The trim strategy, the params supplier, the observer and both flags pass through
        // unchanged.
        LruCountingMemoryCache cache = new LruCountingMemoryCache<>(sizeDescriptor, trimStrategy, paramsSupplier, observer, storeEntrySize, ignoreSizeMismatch);
        // Without this registration the cache would get no trim calls, and trimStrategy would
        // never be consulted.
        trimmableRegistry.registerMemoryTrimmable(cache);
        return cache;
    }
}
