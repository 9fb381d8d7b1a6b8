// Stands in for ExoPlayer 2.13 DatabaseProvider; a type only.
package com.google.android.exoplayer2.database;

public interface DatabaseProvider {
}
