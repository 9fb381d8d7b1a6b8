// Stands in for ExoPlayer 2.13 HttpDataSource and HttpDataSource.Factory (scrambled): types only, no I/O.
package qa;

public interface z_2 extends l_2 {
    interface b_2 extends l_2.a_2 {
    }
}
