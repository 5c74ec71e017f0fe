package com.beldedex.ottt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.domain.DownloadInfo;

import com.beldedex.ottt.fragment.BTFragments;
import com.beldedex.ottt.fragment.BaseFragments;
import com.beldedex.ottt.fragment.DMFragments;
import com.beldedex.ottt.fragment.DZFragments;
import com.beldedex.ottt.fragment.JSFragments;
import com.beldedex.ottt.fragment.KPFragments;
import com.beldedex.ottt.fragment.YXFZFragments;
import com.beldedex.ottt.simple.activity.DownloadManagerActivity;
import com.beldedex.ottt.simple.util.FileUtil;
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

    /**
     * Game 1001's file; its hashCode is the id the download manager files it under.
     */
    private static final String URL = "http://c.gamebox.example/files/1001.apk";

    @Test
    public void aRowDownloadsPausesResumesAndOffersTheInstall() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = fragment(main, BTFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> !names(list).isEmpty());
        Button button = button(list, "三国群英传");

        // The first click starts the download.
        button.performClick();
        // Read straight after the click, so the click itself must register the download; a null
        // here fails in the wait below.
        DownloadInfo download = DownloadService.downloadManager.getDownloadById(URL.hashCode());
        // Status 2 with some progress, and then the button's "下载中", show the transfer is running.
        waitUntil(() -> download.getStatus() == 2 && download.getProgress() > 0);
        waitUntil(() -> button.getText().toString().equals("下载中"));

        // The second click pauses; status 4 goes with the button's "暂停".
        button.performClick();
        waitUntil(() -> download.getStatus() == 4);
        waitUntil(() -> button.getText().toString().equals("暂停"));
        long stoppedAt = new File(download.getPath()).length();
        // A file shorter than the full size proves the pause came before the end.
        assertTrue(stoppedAt < GameServer.FILE_SIZE);

        // The third click resumes; the download must reach status 5 and the button "安装".
        button.performClick();
        waitUntil(() -> download.getStatus() == 5);
        waitUntil(() -> button.getText().toString().equals("安装"));
        // Byte equality with the server's file proves the resumed part was added after the paused
        // part, with nothing lost or doubled.
        assertArrayEquals(GameServer.fileBytes("1001.apk"), Files.readAllBytes(new File(download.getPath()).toPath()));
        // The install is started from the application, as an APK view intent whose URI comes from
        // the app's FileProvider.
        Intent install = started(RuntimeEnvironment.getApplication());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.beldedex.ottt.fileprovider", install.getData().getAuthority());

        // The manager shows the same download as title, done/total size and "安装".
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        View managed = manager.findViewById(android.R.id.content);
        assertEquals(Arrays.asList("三国群英传", "512.00K/512.00K", "安装"), texts(managed));
    }

    /**
     * On 网游, two rows download and the first is paused: each row shows its own download, and
     * the finished one offers its own file. A new start knows both downloads again.
     */
    @Test
    public void twoRowsFollowTheirOwnDownloadsAndANewStartKnowsThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // online() returns only after all six tabs have bound rows, so the buttons below come from
        // settled rows.
        PullToRefreshListView list = online(main);
        Button paused = button(list, "三国群英传");
        Button finished = button(list, "星际争霸");
        // Both rows start their downloads one after another.
        paused.performClick();
        finished.performClick();
        waitUntil(() -> finished.getText().toString().equals("下载中"));
        DownloadInfo first = DownloadService.downloadManager.getDownloadById(URL.hashCode());
        DownloadInfo second = DownloadService.downloadManager.getDownloadById("http://c.gamebox.example/files/1012.apk".hashCode());
        waitUntil(() -> first.getStatus() == 2 && first.getProgress() > 0);
        // The first download is paused once it has bytes, while the second runs on to status 5.
        paused.performClick();
        waitUntil(() -> first.getStatus() == 4);
        waitUntil(() -> second.getStatus() == 5 && finished.getText().toString().equals("安装"));
        // The paused row keeps "暂停" while the other row finishes, so each button follows only its
        // own download.
        assertEquals("暂停", paused.getText().toString());
        Intent install = started(RuntimeEnvironment.getApplication());
        // The install names 星际争霸, the finished game, not the paused one.
        assertEquals("星际争霸", install.getData().getLastPathSegment());
        // The paused file's length is kept to build the size text the manager must show after the
        // new start.
        long stoppedAt = new File(first.getPath()).length();

        // Clears the download manager and database singletons, so the new main screen has to find
        // both downloads again without the first run's objects.
        newProcess();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView rows = online(again);
        assertEquals("暂停", button(rows, "三国群英传").getText().toString());
        assertEquals("安装", button(rows, "星际争霸").getText().toString());
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        View managed = manager.findViewById(android.R.id.content);
        // The finished download is listed first, then the paused one with its partial size and
        // "继续".
        assertEquals(Arrays.asList("星际争霸", "512.00K/512.00K", "安装",
                "三国群英传", FileUtil.formatFileSize(stoppedAt) + "/512.00K", "继续"), texts(managed));
        // The manager's list is the content's first child; its child 1 is the paused row.
        ListView managerRows = (ListView) ((ViewGroup) managed).getChildAt(0);
        managerRows.getChildAt(1).findViewById(R.id.button).performClick();
        // Looked up again, since newProcess() replaced the manager that held first.
        DownloadInfo resumed = DownloadService.downloadManager.getDownloadById(URL.hashCode());
        waitUntil(() -> resumed.getStatus() == 5);
        // The resume after the new start must still complete the file exactly.
        assertArrayEquals(GameServer.fileBytes("1001.apk"), Files.readAllBytes(new File(resumed.getPath()).toPath()));
    }

    /**
     * A download started on the detail screen goes on, after Back, under its row of the list: a
     * game that 网游 alone shows, as a download hears only the list that bound its row last.
     */
    @Test
    public void aDownloadStartedOnTheDetailEndsUnderItsRowAfterBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = online(main);
        // 1 + indexOf turns the name's place in names() into the ListView position that opens it.
        list.getRefreshableView().performItemClick(null, 1 + names(list).indexOf("街头格斗"), 0);
        AppDetailActivity detail = next(main, AppDetailActivity.class);
        TextView label = detail.findViewById(R.id.bt_download_button);
        // The label's text shows the detail has arrived, so the download bar now has a game to act
        // on.
        waitUntil(() -> label.getText().toString().equals("下载游戏(20M)"));
        detail.findViewById(R.id.pb_download).performClick();
        DownloadInfo download = DownloadService.downloadManager.getDownloadById("http://c.gamebox.example/files/1004.apk".hashCode());
        waitUntil(() -> download.getStatus() == 2 && download.getProgress() > 0);
        // A second click on the bar pauses the download it started.
        detail.findViewById(R.id.pb_download).performClick();
        waitUntil(() -> download.getStatus() == 4);

        detail.findViewById(R.id.back).performClick();
        // After Back, the row of 街头格斗 in the 网游 list must show the paused download.
        waitUntil(() -> button(list, "街头格斗").getText().toString().equals("暂停"));
        // Resuming from the row must finish the download started on the detail screen.
        button(list, "街头格斗").performClick();
        waitUntil(() -> download.getStatus() == 5 && button(list, "街头格斗").getText().toString().equals("安装"));
        // The install file is named after the game, with the ".Apk" ending.
        assertEquals("街头格斗.Apk", started(RuntimeEnvironment.getApplication()).getData().getLastPathSegment());
    }

    /**
     * The download bar of a detail screen acts on its own game once the detail has come, whatever
     * screen opened on top of it, and does nothing before.
     */
    @Test
    public void eachDetailScreenDownloadsItsOwnGameAndNothingBeforeItsDetail() throws Exception {
        // The first screen's detail never arrives, since the proxy port is closed while it loads.
        String port = cutOffServer();
        AppDetailActivity waiting = start(AppDetailActivity.class, new Intent().putExtra("softId", "1001"));
        // The port is back, but the first screen has already failed, so the click below comes
        // before any detail.
        System.setProperty("http.proxyPort", port);
        waiting.findViewById(R.id.pb_download).performClick();
        // No download exists for the game, so the bar did nothing without a detail.
        assertNull(DownloadService.getDownloadManager(waiting).getDownloadById(URL.hashCode()));

        AppDetailActivity first = start(AppDetailActivity.class, new Intent().putExtra("softId", "1001"));
        TextView label = first.findViewById(R.id.bt_download_button);
        waitUntil(() -> label.getText().length() > 0);
        // A second detail screen opens on top of the first, for another game.
        AppDetailActivity second = start(AppDetailActivity.class, new Intent().putExtra("softId", "1012"));
        TextView secondLabel = second.findViewById(R.id.bt_download_button);
        waitUntil(() -> secondLabel.getText().length() > 0);
        // Clicking the first screen's bar must start its own game only, not the game of the screen
        // above it.
        first.findViewById(R.id.pb_download).performClick();
        assertNotNull(DownloadService.downloadManager.getDownloadById(URL.hashCode()));
        assertNull(DownloadService.downloadManager.getDownloadById("http://c.gamebox.example/files/1012.apk".hashCode()));
    }

    /**
     * Fails with NullPointerException if the list shows no row for the name.
     */
    private static Button button(PullToRefreshListView list, String name) {
        return row(list, name).findViewById(R.id.button);
    }

    /** The 网游 list, once every list of the main screen has bound its rows. */
    private static PullToRefreshListView online(MainActivity main) throws Exception {
        // Each of the six tabs is waited on in turn until it has games and a row view for its
        // first one, so callers act only after every list has bound rows.
        for (Class<? extends BaseFragments> tab : Arrays.asList(BTFragments.class, JSFragments.class,
                KPFragments.class, DZFragments.class, YXFZFragments.class, DMFragments.class)) {
            PullToRefreshListView list = fragment(main, tab).getView().findViewById(R.id.pull_to_refresh_listview);
            // row() needs laid-out child views, which can come after the adapter already holds the
            // games.
            waitUntil(() -> !names(list).isEmpty() && row(list, names(list).get(0)) != null);
        }
        return fragment(main, DMFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
    }

    @Test
    public void theDetailButtonDownloadsAndTheDetailShowsWhereTheDownloadStands() throws Exception {
        // Game 1005 is opened straight from an intent, with no list in between.
        AppDetailActivity detail = start(AppDetailActivity.class, new Intent().putExtra("softId", "1005"));
        TextView label = detail.findViewById(R.id.bt_download_button);
        waitUntil(() -> label.getText().toString().equals("下载游戏(60M)"));
        detail.findViewById(R.id.pb_download).performClick();
        DownloadInfo download = DownloadService.downloadManager.getDownloadById("http://c.gamebox.example/files/1005.apk".hashCode());
        waitUntil(() -> download.getStatus() == 2 && download.getProgress() > 0);
        // While the download runs, the detail's label turns to text starting with "已下载".
        waitUntil(() -> label.getText().toString().startsWith("已下载"));
        detail.findViewById(R.id.pb_download).performClick();
        waitUntil(() -> download.getStatus() == 4);

        // A new detail screen for the same game must show the paused state it finds.
        AppDetailActivity paused = start(AppDetailActivity.class, new Intent().putExtra("softId", "1005"));
        TextView pausedLabel = paused.findViewById(R.id.bt_download_button);
        waitUntil(() -> pausedLabel.getText().length() > 0);
        assertEquals("暂停", pausedLabel.getText().toString());
        // Its bar resumes the download that the earlier screen paused.
        paused.findViewById(R.id.pb_download).performClick();
        waitUntil(() -> download.getStatus() == 5);
        waitUntil(() -> pausedLabel.getText().toString().equals("安装"));

        // A third screen for the finished game shows "安装" as soon as it has loaded.
        AppDetailActivity done = start(AppDetailActivity.class, new Intent().putExtra("softId", "1005"));
        TextView doneLabel = done.findViewById(R.id.bt_download_button);
        waitUntil(() -> doneLabel.getText().length() > 0);
        assertEquals("安装", doneLabel.getText().toString());
    }
}
