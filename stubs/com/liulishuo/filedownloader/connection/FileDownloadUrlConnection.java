// Stands in for FileDownloader's FileDownloadUrlConnection: its Configuration and Creator carry the timeouts.
package com.liulishuo.filedownloader.connection;

public class FileDownloadUrlConnection {

    public static class Configuration {
        int connectTimeout = 15000, readTimeout = 15000;

        public Configuration connectTimeout(int connectTimeoutMs) {
            connectTimeout = connectTimeoutMs;
            return this;
        }

        public Configuration readTimeout(int readTimeoutMs) {
            readTimeout = readTimeoutMs;
            return this;
        }
    }

    /**
     * This Creator opens no connection and only copies the two timeouts.
     */
    public static class Creator {
        public final int connectTimeout, readTimeout;

        public Creator(Configuration configuration) {
            connectTimeout = configuration.connectTimeout;
            readTimeout = configuration.readTimeout;
        }
    }
}
