// Stands in for FileDownloader's FileDownloadSampleListener (scrambled): no-op callbacks, called on the main thread.
package yh;

public class m_2 {
    /** completed */
    protected void b(a_2 task) {}
    /** connected */
    protected void c(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {}
    /** error */
    protected void d(a_2 task, Throwable e) {}
    /** paused */
    protected void f(a_2 task, int soFarBytes, int totalBytes) {}
    /** pending */
    protected void g(a_2 task, int soFarBytes, int totalBytes) {}
    /** progress */
    protected void h(a_2 task, int soFarBytes, int totalBytes) {}
    /** warn: the same task is already running */
    protected void k(a_2 task) {}
}
