package app.cache;

/**
 * The cache request a CacheEventListener callback is about.
 */
public interface CacheRequest {
}
