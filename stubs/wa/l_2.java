// Stand-in for Google Mobile Ads' LoadAdError (scrambled).
package wa;

public interface l_2 extends a_2 {
}
