// Stands in for ExoPlayer 2.13 RenderersFactory; a type only.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
