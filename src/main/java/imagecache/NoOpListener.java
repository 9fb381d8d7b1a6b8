package imagecache;

import com.facebook.imagepipeline.cache.MemoryCache;

public final class NoOpListener implements MemoryCache.CacheTrimStrategy {
}
