/*
 * Checks the image-cache pieces built on Fresco: the staging cache of encoded images, the bitmap
 * memory cache factory, the trim strategies and the no-op image listener. encoded builds a small
 * valid EncodedImage over a 4-byte pooled buffer so cache entries hold real closeable references.
 * The bitmap test passes a registry that records registrations, to see that a new cache registers
 * itself for memory trims.
 */
package imagecache;

import static org.junit.Assert.*;

import app.cache.SimpleCacheKey;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BufferMemoryChunk;
import com.facebook.imagepipeline.memory.MemoryChunk;
import com.facebook.imagepipeline.memory.MemoryPooledByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private static EncodedImage encoded() {
        // The chunk's reference closes the chunk when released; four bytes are enough for a valid
        // image reference.
        CloseableReference<MemoryChunk> chunk = CloseableReference.<MemoryChunk>of(new BufferMemoryChunk(4), MemoryChunk::close);
        return new EncodedImage(CloseableReference.of(new MemoryPooledByteBuffer(chunk, 4)));
    }

    @Test
    public void stagingCacheKeepsClonesUntilRemoved() {
        CloseableReferenceCache cache = CloseableReferenceCache.create();
        SimpleCacheKey key = new SimpleCacheKey("k");
        EncodedImage first = encoded(), second = encoded();
        // An empty cache answers null.
        assertNull(cache.get(key));
        cache.put(key, first);
        EncodedImage hit = cache.get(key);
        // get hands back a different EncodedImage that is still valid, so the caller holds its own
        // reference.
        assertNotSame(first, hit);
        assertTrue(hit.isValid());
        // removeIfSame removes only when the stored entry is the given image; second was never
        // stored, so this returns false.
        assertFalse(cache.removeIfSame(key, second));
        // A second put under the same key replaces first with second.
        cache.put(key, second);
        assertTrue(cache.removeIfSame(key, second));
        assertNull(cache.get(key));
        cache.put(key, first);
        // remove returns true while the key is present and false once it is gone.
        assertTrue(cache.remove(key));
        assertFalse(cache.remove(key));
    }

    @Test
    public void bitmapCacheIsSizedByImageBytesAndRegistered() {
        final List<MemoryTrimmable> registered = new ArrayList<>();
        MemoryTrimmableRegistry registry = new MemoryTrimmableRegistry() {
            @Override
            public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
                registered.add(trimmable);
            }

            @Override
            public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
            }
        };
        // In Fresco's order: cache size 1000 bytes, 10 entries, eviction queue 1000 bytes and 10
        // entries, largest entry 1000 bytes, so a 123-byte image fits.
        Supplier<MemoryCacheParams> params = () -> new MemoryCacheParams(1000, 10, 1000, 10, 1000);
        CountingMemoryCache<com.facebook.cache.common.CacheKey, CloseableImage> cache = new LruBitmapMemoryCacheFactory().create(params, registry, new DefaultTrimStrategy(), false, false, null);
        // The cache itself is what gets registered for trimming.
        assertSame(cache, registered.get(0));
        CloseableReference<CloseableImage> image = CloseableReference.<CloseableImage>of(new CloseableImage() {
            @Override public int getSizeInBytes() { return 123; }
            @Override public void close() {}
            @Override public boolean isClosed() { return false; }
            @Override public int getWidth() { return 1; }
            @Override public int getHeight() { return 1; }
        });
        cache.cache(new com.facebook.cache.common.SimpleCacheKey("img"), image);
        // The cache's size is the image's getSizeInBytes, 123.
        assertEquals(123, cache.getSizeInBytes());
    }

    @Test
    public void trimStrategiesAndNoOpTracker() {
        // Near the heap limit DefaultTrimStrategy uses the trim type's own suggested ratio; when
        // the app is backgrounded it trims everything, ratio 1.
        assertEquals(MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio(), new DefaultTrimStrategy().getTrimRatio(MemoryTrimType.OnCloseToDalvikHeapLimit), 0);
        assertEquals(1, new DefaultTrimStrategy().getTrimRatio(MemoryTrimType.OnAppBackgrounded), 0);
        // NoOpTrimStrategy trims nothing, ratio 0.
        assertEquals(0, new NoOpTrimStrategy().getTrimRatio(MemoryTrimType.OnAppBackgrounded), 0);
        // getInstance returns one shared instance.
        assertSame(NoOpImageListener.getInstance(), NoOpImageListener.getInstance());
        // A cache-hit callback on the no-op listener must not throw.
        NoOpImageListener.getInstance().onBitmapCacheHit(new com.facebook.cache.common.SimpleCacheKey("k"));
    }
}
