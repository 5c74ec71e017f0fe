/* Stand-in for the downloader's settings: how many downloads run at once, and the timeouts. */
package cn.woblog.android.downloader.config;

public class Config {

    private int downloadThread = 2;
    private int connectTimeout = 10000;
    private int readTimeout = 10000;

    /** How many downloads run at once; the others wait. */
    public void setDownloadThread(int downloadThread) {
        this.downloadThread = downloadThread;
    }

    /** Has no effect: this stand-in fetches each download over one connection. */
    public void setEachDownloadThread(int eachDownloadThread) {
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getDownloadThread() {
        return downloadThread;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
