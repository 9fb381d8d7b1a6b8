// Stand-in for Google Mobile Ads' AdError (scrambled): c = getMessage.
package wa;

public interface a_2 {
    String c();
}
