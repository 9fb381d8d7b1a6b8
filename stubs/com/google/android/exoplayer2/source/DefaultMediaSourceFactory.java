// Stands in for ExoPlayer 2.13 DefaultMediaSourceFactory: constructible only, loads nothing.
package com.google.android.exoplayer2.source;

import android.view.ViewGroup;

import com.google.android.exoplayer2.upstream.DataSource;

public class DefaultMediaSourceFactory {
    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) {
    }

    public DefaultMediaSourceFactory setAdViewProvider(ViewGroup adViewProvider) {
        return this;
    }
}
