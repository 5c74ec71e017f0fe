/*
 * Stand-in for the downloader's record of one download, which also does the transfer: an HTTP GET
 * of the URL into the file at path, asking with Range for what the file lacks, so that a paused
 * download carries on where it stopped. The listener hears of each step on the main thread.
 * toRecord and fromRecord carry the record from one start of the app to the next.
 */
package cn.woblog.android.downloader.domain;

import android.os.Handler;
import android.os.Looper;

import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.exception.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadInfo {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_PREPARE = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_ERROR = 6;

    private final String uri;
    private final String path;
    private volatile int status = STATUS_NONE;
    private volatile long size;
    private volatile long progress;
    private volatile boolean pauseRequested;
    private volatile DownloadListener listener;

    private DownloadInfo(String uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    public int getId() {
        return uri.hashCode();
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public long getSize() {
        return size;
    }

    public long getProgress() {
        return progress;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** Called by DownloadManager when the download is queued; waits tells there is no free thread. */
    public void enqueue(boolean waits) {
        pauseRequested = false;
        status = waits ? STATUS_WAIT : STATUS_PREPARE;
        post(() -> {
            if (waits) {
                listener.onWaited();
            } else {
                listener.onStart();
            }
        });
    }

    /** Called by DownloadManager: the transfer stops after the block it is writing. */
    public void pause() {
        pauseRequested = true;
        if (status == STATUS_WAIT) {
            paused();
        }
    }

    /**
     * Called by DownloadManager on a worker thread; one transfer of this download at a time.
     * sized runs once the size is known.
     */
    public synchronized void transfer(int connectTimeout, int readTimeout, Runnable sized) {
        if (pauseRequested) {
            if (status != STATUS_PAUSED) {
                paused();
            }
            return;
        }
        File file = new File(path);
        long done = file.length();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            size = done + conn.getContentLengthLong();
            progress = done;
            status = STATUS_DOWNLOADING;
            sized.run();
            file.getParentFile().mkdirs();
            long reported = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (pauseRequested) {
                        paused();
                        return;
                    }
                    out.write(buffer, 0, n);
                    progress += n;
                    if (System.currentTimeMillis() - reported >= 100) {
                        reported = System.currentTimeMillis();
                        downloading();
                    }
                }
            }
            size = progress;
            downloading();
            status = STATUS_COMPLETED;
            post(() -> listener.onDownloadSuccess());
        } catch (IOException e) {
            status = STATUS_ERROR;
            post(() -> listener.onDownloadFailed(new DownloadException(e)));
        }
    }

    private void paused() {
        status = STATUS_PAUSED;
        post(() -> listener.onPaused());
    }

    private void downloading() {
        final long progress = this.progress;
        final long size = this.size;
        post(() -> listener.onDownloading(progress, size));
    }

    /** Runs an event on the main thread, for the listener set by then, if any. */
    private void post(final Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                event.run();
            }
        });
    }

    /** The URL, path, size, progress and status, a line each. */
    public String toRecord() {
        return uri + "\n" + path + "\n" + size + "\n" + progress + "\n" + status;
    }

    /**
     * A download recorded by an earlier start: a finished one stays finished; any other comes
     * back paused, with the bytes its file holds, and resumes from there.
     */
    public static DownloadInfo fromRecord(String record) {
        String[] fields = record.split("\n");
        DownloadInfo info = new DownloadInfo(fields[0], fields[1]);
        info.size = Long.parseLong(fields[2]);
        if (Integer.parseInt(fields[4]) == STATUS_COMPLETED) {
            info.status = STATUS_COMPLETED;
            info.progress = Long.parseLong(fields[3]);
        } else {
            info.status = STATUS_PAUSED;
            info.progress = new File(info.path).length();
        }
        return info;
    }

    public static class Builder {
        private String url;
        private String path;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public DownloadInfo build() {
            return new DownloadInfo(url, path);
        }
    }
}
