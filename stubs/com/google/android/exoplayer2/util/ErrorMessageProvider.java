// Stands in for ExoPlayer 2.13 ErrorMessageProvider.
package com.google.android.exoplayer2.util;

import android.util.Pair;

public interface ErrorMessageProvider<T> {
    Pair<Integer, String> getErrorMessage(T throwable);
}
