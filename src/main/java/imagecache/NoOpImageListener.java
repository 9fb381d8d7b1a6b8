package imagecache;

import app.cache.CacheKey;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;
import com.facebook.imagepipeline.cache.MemoryCache;

public class NoOpImageListener implements ImageCacheStatsTracker {
    private static NoOpImageListener instance;

    // singleton

    private NoOpImageListener() {}

    public static synchronized NoOpImageListener getInstance() {
        if (instance == null) {
            instance = new NoOpImageListener();
        }
        return instance;
    }

    @Override
    public void a(CacheKey cacheKey) {}

    @Override
    public void b(MemoryCache<?, ?> memoryCache) {};

    @Override
    public void c(CacheKey cacheKey) {}

    @Override
    public void d(CacheKey cacheKey) {}

    @Override
    public void e(CacheKey cacheKey) {}

    @Override
    public void f(CacheKey cacheKey) {}

    @Override
    public void g(CacheKey cacheKey) {}

    @Override
    public void h(CacheKey cacheKey) {}

    @Override
    public void i(CacheKey cacheKey) {}

    @Override
    public void j(MemoryCache<?, ?> memoryCache) {};

    @Override
    public void k(CacheKey cacheKey) {}

    @Override
    public void l(CacheKey cacheKey) {}

    @Override
    public void m(CacheKey cacheKey) {}

    @Override
    public void n(CacheKey cacheKey) {}
}
