// Stands in for ExoPlayer 2.13 CacheDataSource and its Factory (scrambled): the Factory is a plain builder, no I/O.
package ra;

public class c_2 {

    public static class c_3 implements qa.l_2.a_2 {
        public c_3 d(a_2 cache) {
            return this;
        }

        public c_3 g(qa.l_2.a_2 upstreamFactory) {
            return this;
        }

        public c_3 e(Object cacheWriteDataSinkFactory) {
            return this;
        }

        public c_3 f(int flags) {
            return this;
        }
    }
}
