// Stands in for ExoPlayer 2.13 ExoDatabaseProvider (scrambled): opens no database.
package c9;

import android.content.Context;

public class c_2 implements b_2 {
    public c_2(Context context) {
    }
}
