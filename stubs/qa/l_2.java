// Stands in for ExoPlayer 2.13 DataSource and DataSource.Factory (scrambled): types only, no I/O.
package qa;

public interface l_2 {
    interface a_2 {
    }
}
