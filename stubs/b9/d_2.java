// Stands in for ExoPlayer 2.13 AudioAttributes (scrambled): only DEFAULT is used.
package b9;

public class d_2 {
    public static final d_2 f = new d_2();
}
