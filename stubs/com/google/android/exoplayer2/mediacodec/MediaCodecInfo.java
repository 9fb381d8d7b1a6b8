// Stands in for ExoPlayer 2.13 MediaCodecInfo: the codec name.
package com.google.android.exoplayer2.mediacodec;

public class MediaCodecInfo {
    public final String name;

    public MediaCodecInfo(String name) {
        this.name = name;
    }
}
