// Stands in for ExoPlayer 2.13 ExoPlaybackException: its type (source or renderer) and its cause.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    public ExoPlaybackException(int type, Exception cause) {
        super(cause);
        this.type = type;
    }

    public Exception getRendererException() {
        // No type check here; the library asserts TYPE_RENDERER first.
        return (Exception) getCause();
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
