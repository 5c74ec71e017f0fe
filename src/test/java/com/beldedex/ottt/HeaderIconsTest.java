/*
 * Clicks the search, downloads and settings icons on every screen that has them, and checks that
 * each click starts the matching activity. Four main tabs have a search field and a downloads
 * icon; the categories tab, the catalog, tag and detail screens have a header with all three
 * icons; the search screen has only the downloads icon. Each started screen is also built and set
 * up, so it must come up without throwing.
 */
package com.beldedex.ottt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beldedex.ottt.fragment.CallFragment;
import com.beldedex.ottt.fragment.DMFragments;
import com.beldedex.ottt.fragment.DZFragments;
import com.beldedex.ottt.fragment.MessageFragment;
import com.beldedex.ottt.fragment.YXFZFragments;
import com.beldedex.ottt.simple.activity.DownloadManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Job 9: the search, downloads and settings icons open their screens wherever they are. */
public class HeaderIconsTest extends AppHarness {

    @Test
    public void searchDownloadsAndSettingsOpenFromEveryScreenThatHasThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These four tabs put search under et and downloads under iv_down, not under the header's
        // ids.
        for (Class<? extends android.support.v4.app.Fragment> tab
                : Arrays.asList(MessageFragment.class, DMFragments.class, DZFragments.class, YXFZFragments.class)) {
            View view = fragment(main, tab).getView();
            assertOpens(main, view.findViewById(R.id.et), SouSuoActivity.class);
            assertOpens(main, view.findViewById(R.id.iv_down), DownloadManagerActivity.class);
        }
        // The categories tab uses the header ids sousuo, image and share.
        assertHeaderOpens(main, fragment(main, CallFragment.class).getView());

        Activity catalog = start(AppActivity.class, new Intent().putExtra("CatalogID", "201"));
        // On full screens the whole decor view is searched for the header icons.
        assertHeaderOpens(catalog, catalog.getWindow().getDecorView());
        Activity tag = start(BiaoQianActivity.class, new Intent().putExtra("Extra_data", "策略"));
        assertHeaderOpens(tag, tag.getWindow().getDecorView());
        Activity detail = start(AppDetailActivity.class, new Intent().putExtra("softId", "1001"));
        assertHeaderOpens(detail, detail.getWindow().getDecorView());
        Activity search = start(SouSuoActivity.class, new Intent());
        // The search screen is not asked to open itself, so only its downloads icon is checked.
        assertOpens(search, search.findViewById(R.id.iv_down), DownloadManagerActivity.class);
    }

    private static void assertHeaderOpens(Activity activity, View header) {
        assertOpens(activity, header.findViewById(R.id.sousuo), SouSuoActivity.class);
        assertOpens(activity, header.findViewById(R.id.image), DownloadManagerActivity.class);
        assertOpens(activity, header.findViewById(R.id.share), SettingActivity.class);
    }

    /** The icon starts the screen, which then comes up. */
    private static void assertOpens(Activity activity, View icon, Class<? extends Activity> screen) {
        icon.performClick();
        // The start is looked for on the activity first and then on the application, since an icon
        // may start its screen from either context.
        Intent intent = started(activity);
        if (intent == null) {
            intent = started(RuntimeEnvironment.getApplication());
        }
        // A click that started nothing leaves intent null, and this line then fails with
        // NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Setting up the started screen proves it comes up from that intent.
        Robolectric.buildActivity(screen, intent).setup();
    }
}
