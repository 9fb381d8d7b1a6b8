package imagecache;

import com.facebook.imagepipeline.cache.MemoryCache;

public class DefaultListener implements MemoryCache.CacheTrimStrategy {
}
