// Stands in for ExoPlayer 2.13 Cache (scrambled); a type only.
package ra;

public interface a_2 {
}
