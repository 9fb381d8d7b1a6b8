// Stands in for ExoPlayer 2.13 DefaultMediaSourceFactory (scrambled): constructible only, loads nothing.
package ba;

import android.view.ViewGroup;

public class j_2 {
    public j_2(qa.l_2.a_2 dataSourceFactory) {
    }

    public j_2 e(ViewGroup adViewProvider) {
        return this;
    }
}
