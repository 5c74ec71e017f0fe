package com.beldedex.ottt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.domain.DownloadInfo;

import com.beldedex.ottt.fragment.BTFragments;
import com.beldedex.ottt.simple.activity.DownloadManagerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import gamebox.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Job 7: downloads from the list rows and the detail screen, and the download manager. */
public class DownloadsTest extends AppHarness {

    private static final String URL = "http://c.gamebox.example/files/1001.apk";

    @Test
    public void aRowDownloadsPausesResumesAndOffersTheInstall() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = fragment(main, BTFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> !names(list).isEmpty());
        Button button = row(list, "三国群英传").findViewById(R.id.button);

        button.performClick();
        DownloadInfo download = DownloadService.downloadManager.getDownloadById(URL.hashCode());
        waitUntil(() -> download.getStatus() == 2 && download.getProgress() > 0);
        waitUntil(() -> button.getText().toString().equals("下载中"));

        button.performClick();
        waitUntil(() -> download.getStatus() == 4);
        waitUntil(() -> button.getText().toString().equals("暂停"));
        long stoppedAt = new File(download.getPath()).length();
        assertTrue(stoppedAt < GameServer.FILE_SIZE);

        button.performClick();
        waitUntil(() -> download.getStatus() == 5);
        waitUntil(() -> button.getText().toString().equals("安装"));
        assertArrayEquals(GameServer.fileBytes("1001.apk"), Files.readAllBytes(new File(download.getPath()).toPath()));
        Intent install = started(RuntimeEnvironment.getApplication());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.beldedex.ottt.fileprovider", install.getData().getAuthority());

        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        View managed = manager.findViewById(android.R.id.content);
        assertEquals(Arrays.asList("三国群英传", "512.00K/512.00K", "安装"), texts(managed));
    }

    /** The row of the list that shows the game. */
    private static View row(PullToRefreshListView list, String name) {
        ViewGroup rows = list.getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (title != null && title.getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void theDetailButtonDownloadsAndTheDetailShowsWhereTheDownloadStands() throws Exception {
        AppDetailActivity detail = start(AppDetailActivity.class, new Intent().putExtra("softId", "1005"));
        TextView label = detail.findViewById(R.id.bt_download_button);
        waitUntil(() -> label.getText().toString().equals("下载游戏(60M)"));
        detail.findViewById(R.id.pb_download).performClick();
        DownloadInfo download = DownloadService.downloadManager.getDownloadById("http://c.gamebox.example/files/1005.apk".hashCode());
        waitUntil(() -> download.getStatus() == 2 && download.getProgress() > 0);
        waitUntil(() -> label.getText().toString().startsWith("已下载"));
        detail.findViewById(R.id.pb_download).performClick();
        waitUntil(() -> download.getStatus() == 4);

        AppDetailActivity paused = start(AppDetailActivity.class, new Intent().putExtra("softId", "1005"));
        TextView pausedLabel = paused.findViewById(R.id.bt_download_button);
        waitUntil(() -> pausedLabel.getText().length() > 0);
        assertEquals("暂停", pausedLabel.getText().toString());
        paused.findViewById(R.id.pb_download).performClick();
        waitUntil(() -> download.getStatus() == 5);

        AppDetailActivity done = start(AppDetailActivity.class, new Intent().putExtra("softId", "1005"));
        TextView doneLabel = done.findViewById(R.id.bt_download_button);
        waitUntil(() -> doneLabel.getText().length() > 0);
        assertEquals("安装", doneLabel.getText().toString());
    }
}
