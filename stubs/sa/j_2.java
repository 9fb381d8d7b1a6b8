// Stands in for ExoPlayer 2.13 ErrorMessageProvider (scrambled).
package sa;

import android.util.Pair;

public interface j_2<T> {
    Pair<Integer, String> a(T throwable);
}
