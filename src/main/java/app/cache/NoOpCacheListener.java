/*
 * Lazily created singleton listener whose callbacks all ignore the event they are given.
 */
package app.cache;

public class NoOpCacheListener implements CacheEventListener {
    private static NoOpCacheListener instance;

    /**
     * The private constructor leaves getInstance as the only way to obtain one.
     */
    private NoOpCacheListener() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; later calls return
     * the same object.
     */
    public static synchronized NoOpCacheListener getInstance() {
        if (instance == null) {
            instance = new NoOpCacheListener();
        }

        return instance;
    }

    @Override
    public void onCacheHit(CacheRequest cacheRequest) {
    }

    @Override
    public void onCacheMiss(CacheRequest cacheRequest) {
    }

    @Override
    public void onReadException(CacheRequest cacheRequest) {
    }

    @Override
    public void onWriteException(CacheRequest cacheRequest) {
    }

    @Override
    public void onEviction(CacheRequest cacheRequest) {
    }

    @Override
    public void onCleared(CacheRequest cacheRequest) {
    }

    @Override
    public void onUpdate(CacheRequest cacheRequest) {
    }
}
