// Stand-in for Google Mobile Ads' AdRequest (scrambled): a_2 = Builder, c = build.
package wa;

import com.google.android.gms.ads.AdRequest;

public class f_2 extends AdRequest {
    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
