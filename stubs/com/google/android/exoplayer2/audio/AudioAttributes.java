// Stands in for ExoPlayer 2.13 AudioAttributes: only DEFAULT is used.
package com.google.android.exoplayer2.audio;

public class AudioAttributes {
    public static final AudioAttributes DEFAULT = new AudioAttributes();
}
