/* Stand-in for the downloader's failure: why a download stopped. */
package cn.woblog.android.downloader.exception;

public class DownloadException extends Exception {

    public DownloadException(Throwable cause) {
        super(cause);
    }
}
