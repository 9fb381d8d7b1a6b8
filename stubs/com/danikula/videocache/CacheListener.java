// Stands in for AndroidVideoCache's CacheListener: onCacheAvailable, called on the main thread.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
