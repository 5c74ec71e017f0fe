package com.beldedex.ottt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.beldedex.ottt.fragment.CallFragment;
import com.beldedex.ottt.fragment.JDFragments;
import com.beldedex.ottt.fragment.JSZDFragments;
import com.beldedex.ottt.fragment.XXFragments;
import com.beldedex.ottt.fragment.ZZFragments;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 4, the categories tab, and job 10, the screens that only show what they hold. */
public class CategoriesTest extends AppHarness {

    @Test
    public void aCategoryOpensTheListOfItsGames() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CallFragment categories = fragment(main, CallFragment.class);
        GridView online = categories.getView().findViewById(R.id.gridview);
        GridView single = categories.getView().findViewById(R.id.gridview1);
        GridView apps = categories.getView().findViewById(R.id.gridview2);
        // Only the single-player grid is waited on; the two other grid checks rely on those grids
        // being filled by the same time.
        waitUntil(() -> single.getAdapter() != null && !single.getAdapter().isEmpty());
        assertEquals(Arrays.asList("经典回合", "角色扮演", "动作冒险"), items(online));
        // The groups' own names, 安卓单机 and 安卓软件, are left out of their grids.
        assertEquals(Arrays.asList("赛车竞技", "休闲益智"), items(single));
        assertEquals(Arrays.asList("系统工具", "影音娱乐"), items(apps));

        // Position 0 is the grid's first item, 赛车竞技, and a null view is enough for the click
        // listener here.
        single.performItemClick(null, 0, 0);
        // The start is looked for on the application, not on main, and started() skips any
        // permission requests in between.
        Intent intent = started(RuntimeEnvironment.getApplication());
        // The id travels as a String extra; getStringExtra gives null if it was put under another
        // type.
        assertEquals("317", intent.getStringExtra("CatalogID"));
        AppActivity catalog = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        PullToRefreshListView list = catalog.findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> !names(list).isEmpty());
        assertEquals(Arrays.asList("极速狂飙", "漂移大师"), names(list));
        // The catalog's title is the name of the clicked category.
        assertEquals("赛车竞技", ((TextView) catalog.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void feileiShowsItsFourCatalogsAndXiaoxiItsText() throws Exception {
        FeileiActivity feilei = Robolectric.buildActivity(FeileiActivity.class).setup().get();
        PullToRefreshListView jd = fragment(feilei, JDFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        PullToRefreshListView jszd = fragment(feilei, JSZDFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        PullToRefreshListView xx = fragment(feilei, XXFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        PullToRefreshListView zz = fragment(feilei, ZZFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        // All four lists are waited on in one condition, so every assert below reads a loaded
        // list.
        waitUntil(() -> !names(jd).isEmpty() && !names(jszd).isEmpty() && !names(xx).isEmpty() && !names(zz).isEmpty());
        assertEquals(Arrays.asList("三国群英传", "仙剑奇缘"), names(jd));
        assertEquals(Arrays.asList("极速狂飙", "漂移大师"), names(jszd));
        assertEquals(Arrays.asList("消消乐园", "天天跑酷"), names(xx));
        assertEquals(Arrays.asList("魔域传说", "星际争霸"), names(zz));

        XiaoxiActivity xiaoxi = Robolectric.buildActivity(XiaoxiActivity.class).setup().get();
        // texts() collects only visible, non-empty TextViews under the content root, so this
        // single entry means nothing else on the screen shows text.
        assertEquals(Arrays.asList("暂无消息"), texts(xiaoxi.findViewById(android.R.id.content)));
    }

    /**
     * Every adapter item is cast to String; a grid with no adapter throws NullPointerException,
     * and one holding other items throws ClassCastException.
     */
    private static List<String> items(GridView grid) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add((String) grid.getAdapter().getItem(i));
        }
        return items;
    }
}
