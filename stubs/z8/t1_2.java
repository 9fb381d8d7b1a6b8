// Stands in for ExoPlayer 2.13 RenderersFactory (scrambled); a type only.
package z8;

public interface t1_2 {
}
