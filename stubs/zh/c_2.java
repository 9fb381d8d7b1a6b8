// Stands in for FileDownloader's FileDownloadUrlConnection (scrambled): its Configuration (a_2) and Creator (b_2) carry the timeouts.
package zh;

public class c_2 {

    public static class a_2 {
        int connectTimeout = 15000, readTimeout = 15000;

        public a_2 d(int connectTimeoutMs) {
            connectTimeout = connectTimeoutMs;
            return this;
        }

        public a_2 e(int readTimeoutMs) {
            readTimeout = readTimeoutMs;
            return this;
        }
    }

    public static class b_2 {
        public final int connectTimeout, readTimeout;

        public b_2(a_2 configuration) {
            connectTimeout = configuration.connectTimeout;
            readTimeout = configuration.readTimeout;
        }
    }
}
