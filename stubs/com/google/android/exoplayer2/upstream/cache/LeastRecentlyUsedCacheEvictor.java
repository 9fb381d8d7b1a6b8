// Stands in for ExoPlayer 2.13 LeastRecentlyUsedCacheEvictor: evicts nothing.
package com.google.android.exoplayer2.upstream.cache;

public class LeastRecentlyUsedCacheEvictor {
    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
    }
}
