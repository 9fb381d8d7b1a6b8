// Stands in for ExoPlayer 2.13 DefaultHttpDataSource and its Factory (scrambled): a plain builder, no I/O.
package qa;

public class u_2 {

    public static class b_2 implements z_2.b_2 {
        public b_2 c(String userAgent) {
            return this;
        }
    }
}
