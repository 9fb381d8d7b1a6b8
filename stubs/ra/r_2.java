// Stands in for ExoPlayer 2.13 LeastRecentlyUsedCacheEvictor (scrambled): evicts nothing.
package ra;

public class r_2 {
    public r_2(long maxBytes) {
    }
}
