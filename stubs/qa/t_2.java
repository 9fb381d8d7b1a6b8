// Stands in for ExoPlayer 2.13 DefaultDataSourceFactory (scrambled): constructible only, no I/O.
package qa;

import android.content.Context;

public class t_2 implements l_2.a_2 {
    public t_2(Context context, l_2.a_2 baseFactory) {
    }
}
