// Stands in for FileDownloader: getImpl(), create(url), and the setup chain setupOnApplicationOnCreate(app).connectionCreator(creator).commit().
package com.liulishuo.filedownloader;

import android.content.Context;

import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class FileDownloader {
    private static final FileDownloader instance = new FileDownloader();
    static volatile OkHttpClient client = new OkHttpClient();

    public static FileDownloader getImpl() {
        return instance;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    public static InitCustomMaker setupOnApplicationOnCreate(Context context) {
        return new InitCustomMaker();
    }

    public static class InitCustomMaker {
        private FileDownloadUrlConnection.Creator creator;

        public InitCustomMaker connectionCreator(FileDownloadUrlConnection.Creator connectionCreator) {
            creator = connectionCreator;
            return this;
        }

        public void commit() {
            // Only the creator's two timeouts are used, while the real library opens its
            // connections through the creator.
            if (creator != null) client = new OkHttpClient.Builder()
                    .connectTimeout(creator.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(creator.readTimeout, TimeUnit.MILLISECONDS).build();
        }
    }
}
