// Stands in for ExoPlayer 2.13 MediaCodecRenderer (scrambled); only its DecoderInitializationException is used.
package r9;

public class m_2 {

    public static class a_2 extends Exception {
        public final String a;
        public final boolean b;
        public final l_2 c;

        public a_2(String mimeType, boolean secureDecoderRequired, l_2 codecInfo, Throwable cause) {
            super(cause);
            a = mimeType;
            b = secureDecoderRequired;
            c = codecInfo;
        }
    }
}
