// Stands in for ExoPlayer 2.13 CacheDataSource and its Factory: the Factory is a plain builder, no I/O.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public class CacheDataSource {
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;

    public static class Factory implements DataSource.Factory {
        public Factory setCache(Cache cache) {
            return this;
        }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory upstreamFactory) {
            return this;
        }

        public Factory setCacheWriteDataSinkFactory(Object cacheWriteDataSinkFactory) {
            return this;
        }

        public Factory setFlags(int flags) {
            return this;
        }
    }
}
