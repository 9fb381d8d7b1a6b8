// Stands in for ExoPlayer 2.13 SimpleCache: constructible only; unlike the real one it creates and locks no folder.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.database.DatabaseProvider;

import java.io.File;

public class SimpleCache implements Cache {
    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor, DatabaseProvider databaseProvider) {
    }
}
