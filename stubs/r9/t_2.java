// Stands in for ExoPlayer 2.13 MediaCodecUtil (scrambled); only its DecoderQueryException is used.
package r9;

public class t_2 {

    public static class c_2 extends Exception {
        public c_2(Throwable cause) {
            super(cause);
        }
    }
}
