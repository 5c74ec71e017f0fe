/*
 * Stand-in for the downloader's manager: keeps the downloads by id and runs at most
 * Config.getDownloadThread() of them at once; the others wait their turn.
 */
package cn.woblog.android.downloader.callback;

import cn.woblog.android.downloader.config.Config;
import cn.woblog.android.downloader.domain.DownloadInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {

    private final Map<Integer, DownloadInfo> downloads = new ConcurrentHashMap<>();
    private final Config config;
    private final ThreadPoolExecutor executor;

    public DownloadManager(Config config) {
        this.config = config;
        executor = new ThreadPoolExecutor(config.getDownloadThread(), config.getDownloadThread(),
                0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /** The download of the URL whose hashCode is id, or null. */
    public DownloadInfo getDownloadById(int id) {
        return downloads.get(id);
    }

    /** Starts a new download from the first byte. */
    public void download(DownloadInfo info) {
        new File(info.getPath()).delete();
        downloads.put(info.getId(), info);
        resume(info);
    }

    public void pause(DownloadInfo info) {
        info.pause();
    }

    /** Carries on from the bytes already in the file. */
    public void resume(final DownloadInfo info) {
        info.enqueue(executor.getActiveCount() >= config.getDownloadThread());
        executor.execute(() -> info.transfer(config.getConnectTimeout(), config.getReadTimeout()));
    }
}
