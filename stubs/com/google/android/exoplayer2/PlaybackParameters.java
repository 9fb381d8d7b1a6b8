// Stands in for ExoPlayer 2.13 PlaybackParameters; a type only.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
