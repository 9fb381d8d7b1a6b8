// Stands in for ExoPlayer 2.13 DefaultHttpDataSource and its Factory: a plain builder, no I/O.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSource {

    public static class Factory implements HttpDataSource.Factory {
        public Factory setUserAgent(String userAgent) {
            // Dropped; the library sends this header.
            return this;
        }
    }
}
