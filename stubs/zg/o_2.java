// Stand-in for FirebaseRemoteConfigSettings (scrambled): fetches complete at once, so the interval is not kept.
package zg;

public class o_2 {
    public static class b_2 {
        public b_2 e(long minimumFetchIntervalInSeconds) {
            return this;
        }

        public o_2 c() {
            return new o_2();
        }
    }
}
