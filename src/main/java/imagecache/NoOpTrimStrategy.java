/*
 * Keeps every cache entry whatever the memory pressure, because the trim ratio is always zero.
 */
package imagecache;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.imagepipeline.cache.MemoryCache;

public final class NoOpTrimStrategy implements MemoryCache.CacheTrimStrategy {
    @Override
    public double getTrimRatio(MemoryTrimType trimType) {
        return 0;
    }
}
