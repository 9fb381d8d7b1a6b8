// Stands in for ExoPlayer 2.13 ExoPlaybackException (scrambled): type a (0 source, 1 renderer) and its cause.
package z8;

import java.io.IOException;

public class n_2 extends Exception {
    public final int a;

    public n_2(int type, Exception cause) {
        super(cause);
        a = type;
    }

    public Exception g() {
        return (Exception) getCause();
    }

    public IOException h() {
        return (IOException) getCause();
    }
}
