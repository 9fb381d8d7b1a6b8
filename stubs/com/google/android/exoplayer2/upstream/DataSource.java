// Stands in for ExoPlayer 2.13 DataSource and DataSource.Factory: types only, no I/O.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
