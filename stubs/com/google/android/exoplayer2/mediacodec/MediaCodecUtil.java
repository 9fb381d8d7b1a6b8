// Stands in for ExoPlayer 2.13 MediaCodecUtil; only its DecoderQueryException is used.
package com.google.android.exoplayer2.mediacodec;

public class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }
}
