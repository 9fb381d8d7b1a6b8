// Stands in for FileDownloader's FileDownloadSampleListener: no-op callbacks, called on the main thread.
package com.liulishuo.filedownloader;

public class FileDownloadSampleListener {
    protected void completed(BaseDownloadTask task) {}
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {}
    protected void error(BaseDownloadTask task, Throwable e) {}
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {}
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {}
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {}
    /** The same task is already running. */
    protected void warn(BaseDownloadTask task) {}
}
