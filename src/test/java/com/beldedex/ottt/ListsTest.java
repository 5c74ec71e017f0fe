/*
 * Exercises the game lists in MainActivity's tabs against the test server. It covers the hot
 * list's first page, pull-up paging and opening a detail; tags shown in a row and on the detail;
 * paging past the end of a short list; and the fail, retry and empty views. It also checks
 * NetUtils' file cache. Each test builds its own MainActivity and reaches a tab's list through
 * fragment(). It polls with waitUntil because the lists fill asynchronously.
 */
package com.beldedex.ottt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beldedex.ottt.fragment.BTFragments;
import com.beldedex.ottt.fragment.DMFragments;
import com.beldedex.ottt.fragment.KPFragments;
import com.beldedex.ottt.fragment.YXFZFragments;
import com.beldedex.ottt.utils.NetUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/** Job 3: the game lists of the tabs. */
public class ListsTest extends AppHarness {

    @Test
    public void hotListShowsItsRowsLoadsTheNextPageAndOpensADetail() throws Exception {
        // setup() runs the activity through create, start and resume, so the tab fragments have
        // views to search.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = fragment(main, BTFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> !names(list).isEmpty());
        // 天天跑酷, fourth by heat, has no download address and is left out.
        assertEquals(Arrays.asList("三国群英传", "消消乐园", "仙剑奇缘", "极速狂飙", "魔域传说", "星际争霸"), names(list));

        // A pull-up asks for the next page, which is appended after the first six rows, so the
        // size can only pass 6 once page 2 has arrived.
        pullUp(list);
        waitUntil(() -> names(list).size() > 6);
        // 文件管家, downloaded from a "pan" address, is left out of the next page too.
        assertEquals(Arrays.asList("三国群英传", "消消乐园", "仙剑奇缘", "极速狂飙", "魔域传说", "星际争霸",
                "影音先锋", "漂移大师", "清理大师", "街头格斗"), names(list));

        // The list's header takes position 0, so position 3 is index 2 of the names, 仙剑奇缘, whose
        // detail must carry softId "1002".
        list.getRefreshableView().performItemClick(null, 3, 0);
        Intent detail = started(main);
        assertNotNull(detail);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("softId"));

        // Back from the detail reloads page 1, although the list was last pulled up.
        Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get().findViewById(R.id.back).performClick();
        // Only the size is checked: dropping back to 6 rows shows that page 2's rows are gone.
        waitUntil(() -> names(list).size() == 6);
    }

    @Test
    public void aGameWithOneOrFourTagsShowsThemInItsRowAndOnItsDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = fragment(main, BTFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        // The row is polled for separately from the names, because the name can be in the data
        // before a row view for it exists.
        waitUntil(() -> row(list, "消消乐园") != null);
        View row = row(list, "消消乐园");
        assertEquals("休闲", ((TextView) row.findViewById(R.id.biaoqian1)).getText().toString());
        // With one tag, the second tag view stays empty rather than hidden or repeating the first.
        assertEquals("", ((TextView) row.findViewById(R.id.biaoqian2)).getText().toString());

        // 1 + index skips the header row, as with position 3 above.
        list.getRefreshableView().performItemClick(row, 1 + names(list).indexOf("消消乐园"), 0);
        AppDetailActivity detail = next(main, AppDetailActivity.class);
        TextView name = detail.findViewById(R.id.tv_name);
        // The detail loads its data asynchronously; a non-empty name marks that the load is done
        // and the tags are filled.
        waitUntil(() -> name.getText().length() > 0);
        assertEquals(Arrays.asList("休闲"), texts(detail.findViewById(R.id.ll_biaoqian)));

        // A null view is enough here: the click is routed by position alone.
        list.getRefreshableView().performItemClick(null, 1 + names(list).indexOf("魔域传说"), 0);
        AppDetailActivity fourTags = next(main, AppDetailActivity.class);
        TextView fourTagsName = fourTags.findViewById(R.id.tv_name);
        waitUntil(() -> fourTagsName.getText().length() > 0);
        assertEquals(Arrays.asList("角色", "魔幻", "动作", "热门"), texts(fourTags.findViewById(R.id.ll_biaoqian)));
    }

    @Test
    public void aPullUpPastTheLastPageEndsAndTheListCanBePulledAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // DMFragments' list is short enough that its first page is also its last, so any pull-up
        // finds nothing new.
        PullToRefreshListView list = fragment(main, DMFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> !names(list).isEmpty());
        List<String> shown = names(list);

        pullUp(list);
        // The refresh indicator must start even when nothing more will come, and must stop on its
        // own.
        assertTrue(list.isRefreshing());
        waitUntil(() -> !list.isRefreshing());
        assertEquals(shown, names(list));

        // A second pull-up must start and end the same way, so the end of the list does not leave
        // the list stuck.
        pullUp(list);
        assertTrue(list.isRefreshing());
        waitUntil(() -> !list.isRefreshing());
        assertEquals(shown, names(list));
    }

    @Test
    public void listsShowTheFailViewThenRetryShowTheEmptyViewAndDropPanAddresses() throws Exception {
        // cutOffServer makes requests fail; setting http.proxyPort back to the port it returns
        // lets requests through again later.
        String port = cutOffServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BTFragments hot = fragment(main, BTFragments.class);
        View retry = hot.getView().findViewById(R.id.failView);
        View failed = fragment(main, KPFragments.class).getView().findViewById(R.id.state_fail);
        // Both tabs must show their failure UI at once: the hot tab's retry view and the best
        // tab's fail state.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE && failed.getVisibility() == View.VISIBLE);

        System.setProperty("http.proxyPort", port);
        retry.performClick();
        PullToRefreshListView list = hot.getView().findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> names(list).size() == 6);
        assertEquals(View.GONE, retry.getVisibility());

        KPFragments best = fragment(main, KPFragments.class);
        // Calling the callback directly with code 1 and an empty data array reaches the empty
        // state without a server answer.
        best.onRequestFinish("{\"code\":1,\"data\":[]}");
        assertEquals(View.VISIBLE, best.getView().findViewById(R.id.state_empty).getVisibility());

        // 应用 holds 清理大师, 文件管家 and 影音先锋; 文件管家 is downloaded from a "pan" address.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView apps = fragment(again, YXFZFragments.class).getView().findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> !names(apps).isEmpty());
        // Of the three apps, 文件管家 is dropped, leaving the other two in server order.
        assertEquals(Arrays.asList("清理大师", "影音先锋"), names(apps));
    }

    @Test
    public void anAnswerIsTakenFromTheCacheForThreeMinutes() throws Exception {
        String url = "http://api.example/gameboxttsf/bestData?";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("page", "1");
        params.put("pagesize", "1");
        List<String> answers = new ArrayList<>();
        NetUtils.requestData(url, params, answers::add);
        waitUntil(() -> answers.size() == 1);
        assertTrue(answers.get(0).contains("仙剑奇缘"));

        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(),
                URLEncoder.encode(url + "&page=1&pagesize=1", "UTF-8"));
        // The cached file is overwritten with a marker that the server never sends, so the second
        // answer proves that it came from the cache.
        Files.write(cache.toPath(), "{\"cached\":1}".getBytes(StandardCharsets.UTF_8));
        NetUtils.requestData(url, params, answers::add);
        waitUntil(() -> answers.size() == 2);
        // The answer read from the cache ends with a newline that the written file lacks.
        assertEquals("{\"cached\":1}\n", answers.get(1));

        // Ageing the file one second past NetUtils.VALID_TIME makes the cache stale, so the third
        // request goes to the server and matches the first answer.
        cache.setLastModified(System.currentTimeMillis() - NetUtils.VALID_TIME - 1000);
        NetUtils.requestData(url, params, answers::add);
        waitUntil(() -> answers.size() == 3);
        assertEquals(answers.get(0), answers.get(2));
    }
}
