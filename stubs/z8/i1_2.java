// Stands in for ExoPlayer 2.13 PlaybackParameters (scrambled); a type only.
package z8;

public class i1_2 {
}
