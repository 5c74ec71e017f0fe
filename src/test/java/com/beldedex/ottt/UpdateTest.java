/*
 * Checks MainActivity's update check at start-up. The version the server reports is set through
 * the stub.versionName system property and cleared after each test. A newer version must bring up
 * an offer dialog. Accepting it downloads BtGame.apk in full under a progress dialog, but starts
 * no install once a signature mismatch is logged. Without the property, no dialog appears.
 */
package com.beldedex.ottt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.beldedex.ottt.constant.DownLoadConstant;
import com.beldedex.ottt.fragment.BTFragments;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import gamebox.GameServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** Job 2: the update check at the start. */
public class UpdateTest extends AppHarness {

    @After
    public void serverVersionBack() {
        // Clearing the property lets later tests see the server's default version.
        System.clearProperty("stub.versionName");
    }

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadIsNotInstalledWhenItsSignaturesDiffer() throws Exception {
        System.setProperty("stub.versionName", "1.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The offer comes only after the server's answer, so the latest dialog is polled until it
        // is an AlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本！请及时更新", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(DownLoadConstant.PATH + "BtGame.apk");
        // This log line marks that the downloaded package's signature was checked and rejected.
        waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> "安装包签名不匹配".equals(log.msg)));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog closes when the download ends.
        waitUntil(() -> !progress.isShowing());
        // The file must hold all GameServer.FILE_SIZE bytes, so the download finished even though
        // nothing is installed.
        assertEquals(GameServer.FILE_SIZE, apk.length());
        assertNull(started(RuntimeEnvironment.getApplication()));
        // Neither the application nor the activity may have started an install intent.
        assertNull(started(main));
    }

    @Test
    public void aThreePartVersionIsComparedPartByPart() throws Exception {
        System.setProperty("stub.versionName", "1.0.1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // An AlertDialog appearing is the whole pass condition: 1.0.1 must count as newer.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        // The latest dialog from before this activity is kept, so that any dialog the check shows
        // would replace it.
        Dialog before = ShadowDialog.getLatestDialog();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = fragment(main, BTFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> !names(list).isEmpty());
        // An extra half second after the list has loaded gives a late update check time to show a
        // dialog.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
