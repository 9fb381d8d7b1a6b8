/*
 * Tells Fresco's memory cache what fraction of its entries to drop on each trim event, where 0
 * keeps all entries and 1 drops them all.
 */
package imagecache;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.imagepipeline.cache.MemoryCache;

public class DefaultTrimStrategy implements MemoryCache.CacheTrimStrategy {
    // Near the heap limit trims the suggested share; every other pressure empties the cache.
    @Override
    public double getTrimRatio(MemoryTrimType trimType) {
        return trimType == MemoryTrimType.OnCloseToDalvikHeapLimit ? trimType.getSuggestedTrimRatio() : 1;
    }
}
