// Stands in for ExoPlayer 2.13 MediaCodecInfo (scrambled): the codec name.
package r9;

public class l_2 {
    public final String a;

    public l_2(String name) {
        a = name;
    }
}
