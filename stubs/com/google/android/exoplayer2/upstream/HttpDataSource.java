// Stands in for ExoPlayer 2.13 HttpDataSource and HttpDataSource.Factory: types only, no I/O.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
    }
}
