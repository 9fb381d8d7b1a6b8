// Stands in for ExoPlayer 2.13 MediaCodecRenderer; only its DecoderInitializationException is used.
package com.google.android.exoplayer2.mediacodec;

public class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final MediaCodecInfo codecInfo;

        /**
         * Here the message comes from the cause alone, unlike ExoPlayer's.
         */
        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, MediaCodecInfo codecInfo, Throwable cause) {
            super(cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.codecInfo = codecInfo;
        }
    }
}
