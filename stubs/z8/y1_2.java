// Stands in for ExoPlayer 2.13 Timeline (scrambled); a type only.
package z8;

public class y1_2 {
}
