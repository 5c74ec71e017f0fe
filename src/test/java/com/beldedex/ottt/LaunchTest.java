/*
 * Drives the app's start under Robolectric: the launcher activity must be the splash, which
 * finishes by itself and hands over to MainActivity. The test then reads the tab strip's five
 * labels in order, moves the pager to the last tab and checks the two-step Back behaviour through
 * a toast and the activity's finishing flag.
 */
package com.beldedex.ottt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Job 1: the launcher's splash opens the five tabs, and Back reaches the selected tab first. */
public class LaunchTest extends AppHarness {

    @Test
    public void splashOpensTheTabsAndBackGoesToTheSelectedTabFirst() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof Splash);
        // The splash finishes without any input, so polling is the only way to know when
        // MainActivity has been started.
        waitUntil(() -> splash.isFinishing());

        MainActivity main = next(splash, MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        List<String> tabs = texts(main.findViewById(R.id.tabs));
        assertEquals(Arrays.asList("首页", "网游", "单机", "应用", "分类"), tabs);

        pager.setCurrentItem(4);
        // Running the main looper's queued work lets the page change settle before Back is
        // pressed, so Back sees tab 4 as the selected one.
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        assertEquals("已经是前页", ShadowToast.getTextOfLatestToast());
        // The first Back only shows the toast, so the activity must still be alive here; the
        // second Back then finishes it.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
