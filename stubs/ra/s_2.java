// Stands in for ExoPlayer 2.13 SimpleCache (scrambled): constructible only; unlike the real one it creates and locks no folder.
package ra;

import java.io.File;

public class s_2 implements a_2 {
    public s_2(File cacheDir, r_2 evictor, c9.b_2 databaseProvider) {
    }
}
