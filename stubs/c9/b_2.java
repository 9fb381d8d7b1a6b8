// Stands in for ExoPlayer 2.13 DatabaseProvider (scrambled); a type only.
package c9;

public interface b_2 {
}
