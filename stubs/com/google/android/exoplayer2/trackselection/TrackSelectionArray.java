// Stands in for ExoPlayer 2.13 TrackSelectionArray; a type only.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
