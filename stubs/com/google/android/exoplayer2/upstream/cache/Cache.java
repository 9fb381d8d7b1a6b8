// Stands in for ExoPlayer 2.13 Cache; a type only.
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
}
