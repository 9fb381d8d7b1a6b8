// Stands in for AndroidVideoCache's CacheListener (scrambled): onCacheAvailable, called on the main thread.
package i3;

import java.io.File;

public interface b_2 {
    void m(File cacheFile, String url, int percentsAvailable);
}
