/*
 * Declares four ways to derive an app.cache CacheKey from an ImageRequest and caller context: for
 * the encoded image, the bitmap, an explicit Uri, and a post-processed bitmap.
 */
package imagecache;

import android.net.Uri;

import app.cache.CacheKey;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Creates cache keys for image requests.
 */
public interface ImageCacheKeyFactory{

    public CacheKey getEncodedCacheKey(ImageRequest imageRequest, Object callerContext);

    public CacheKey getBitmapCacheKey(ImageRequest imageRequest, Object callerContext);

    public CacheKey getCacheKeyForUri(ImageRequest imageRequest, Uri uri, Object callerContext);

    public CacheKey getPostprocessedBitmapCacheKey(ImageRequest imageRequest, Object callerContext);
}
