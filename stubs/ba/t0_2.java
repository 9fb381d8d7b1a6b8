// Stands in for ExoPlayer 2.13 TrackGroupArray (scrambled); a type only.
package ba;

public class t0_2 {
}
