// Stands in for ExoPlayer 2.13 TrackGroupArray; a type only.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
