/*
 * Stand-in for the downloader's manager: keeps the downloads by id and runs at most
 * Config.getDownloadThread() of them at once; the others wait their turn. Each download's record
 * is kept in the app's shared preferences, so that a new start of the app knows it again.
 */
package cn.woblog.android.downloader.callback;

import android.content.Context;
import android.content.SharedPreferences;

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
    private final SharedPreferences records;

    public DownloadManager(Config config, Context context) {
        this.config = config;
        executor = new ThreadPoolExecutor(config.getDownloadThread(), config.getDownloadThread(),
                0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        records = context.getSharedPreferences("downloader", Context.MODE_PRIVATE);
        for (Object record : records.getAll().values()) {
            DownloadInfo info = DownloadInfo.fromRecord((String) record);
            downloads.put(info.getId(), info);
        }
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
        save(info);
        executor.execute(() -> {
            info.transfer(config.getConnectTimeout(), config.getReadTimeout(), () -> save(info));
            save(info);
        });
    }

    private void save(DownloadInfo info) {
        records.edit().putString(String.valueOf(info.getId()), info.toRecord()).apply();
    }
}
