package com.beldedex.ottt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldedex.ottt.fragment.BTFragments;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Job 5: a game's detail screen, its tags and its screenshots. */
public class DetailTest extends AppHarness {

    @Test
    public void aRowOpensTheGameWhoseTagAndScreenshotOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = fragment(main, BTFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> !names(list).isEmpty());
        // Positions run one ahead of names(), so position 1 opens the first game, 三国群英传.
        list.getRefreshableView().performItemClick(null, 1, 0);
        AppDetailActivity detail = next(main, AppDetailActivity.class);
        TextView desc = detail.findViewById(R.id.tv_desc);
        // The description is among the last things filled, so once it has text the fields asserted
        // below are loaded.
        waitUntil(() -> desc.getText().length() > 0);

        assertEquals("三国群英传", text(detail, R.id.tv_title));
        assertEquals("三国群英传", text(detail, R.id.tv_name));
        assertEquals("v2.3.1", text(detail, R.id.banben));
        assertEquals("35M", text(detail, R.id.daxiao));
        assertEquals("经典回合", text(detail, R.id.yuyan));
        assertEquals(Arrays.asList("策略", "三国"), texts(detail.findViewById(R.id.ll_biaoqian)));
        assertEquals("经典三国题材的回合制策略游戏。\n\n特色：百名武将，千场战役。", desc.getText().toString().trim());
        assertEquals("下载游戏(35M)", text(detail, R.id.bt_download_button));

        // tv1 holds the first tag, 策略, which becomes the tag screen's title.
        detail.findViewById(R.id.tv1).performClick();
        BiaoQianActivity tag = next(detail, BiaoQianActivity.class);
        PullToRefreshListView tagged = tag.findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> !names(tagged).isEmpty());
        assertEquals("策略", text(tag, R.id.tv_title));
        assertEquals(Arrays.asList("三国群英传", "星际争霸"), names(tagged));

        // The tag screen's second game, and its back arrow, which has the detail below load again.
        tagged.getRefreshableView().performItemClick(null, 2, 0);
        // The second detail is waited on by its title, since its fields start empty until the
        // server answers.
        AppDetailActivity other = next(tag, AppDetailActivity.class);
        waitUntil(() -> text(other, R.id.tv_title).equals("星际争霸"));
        ((TextView) detail.findViewById(R.id.tv_title)).setText("");
        other.findViewById(R.id.back).performClick();
        waitUntil(() -> text(detail, R.id.tv_title).equals("三国群英传"));

        LinearLayout screenshots = detail.findViewById(R.id.ll_screen);
        // Three screenshots; clicking the third (index 2) must open the viewer on page 2, so the
        // index is carried over.
        assertEquals(3, screenshots.getChildCount());
        screenshots.getChildAt(2).performClick();
        BigPictureActivity big = next(detail, BigPictureActivity.class);
        assertEquals(2, ((ViewPager) big.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aGameTheServerDoesNotHaveShowsTheFailView() throws Exception {
        AppDetailActivity detail = start(AppDetailActivity.class, new Intent().putExtra("softId", "9999"));
        View failed = detail.findViewById(R.id.state_fail);
        waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        // isShown is false if the view or any parent is hidden, so the content must be out of
        // sight while the fail view shows.
        assertFalse(detail.findViewById(R.id.scroll_view).isShown());
    }

    @Test
    public void aTagScreenWhoseFirstLoadFailsLoadsOnARefresh() throws Exception {
        // With the proxy on a closed port, the tag screen's first load can only fail.
        String port = cutOffServer();
        BiaoQianActivity tag = start(BiaoQianActivity.class, new Intent().putExtra("Extra_data", "策略"));
        // waitUntil on a clock runs the main looper for about one second, long enough for the
        // failed load to be handled.
        long failed = System.nanoTime() + 1_000_000_000L;
        waitUntil(() -> System.nanoTime() > failed);
        // The real port is back before the refresh, so only the second load can reach the server.
        System.setProperty("http.proxyPort", port);

        PullToRefreshListView tagged = tag.findViewById(R.id.pull_to_refresh_listview);
        // This broadcast action is what makes the tag screen load again.
        tag.sendBroadcast(new Intent("action.refreshFriend"));
        waitUntil(() -> !names(tagged).isEmpty());
        assertEquals(Arrays.asList("三国群英传", "星际争霸"), names(tagged));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDescriptionPictureThatIsNoPictureIsLeftOut() throws Exception {
        AppDetailActivity detail = start(AppDetailActivity.class, new Intent().putExtra("softId", "1001"));
        // The URL points at an apk file, not an image, so the getter must return null instead of a
        // drawable.
        assertNull(detail.imgGetter.getDrawable("http://c.gamebox.example/files/1001.apk"));
    }

    /**
     * Casts the view to TextView; an id missing from the activity throws NullPointerException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
