// Stands in for ExoPlayer 2.13 TrackSelectionArray (scrambled); a type only.
package na;

public class l_2 {
}
