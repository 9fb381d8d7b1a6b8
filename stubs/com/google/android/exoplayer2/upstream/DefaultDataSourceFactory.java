// Stands in for ExoPlayer 2.13 DefaultDataSourceFactory: constructible only, no I/O.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, DataSource.Factory baseFactory) {
    }
}
