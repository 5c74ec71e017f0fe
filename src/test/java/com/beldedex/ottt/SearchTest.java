/*
 * Tests SouSuoActivity: the hot-game grid and the next batch shown by the huan button, searching
 * by Enter, and the saved history with its filtering and confirmed clearing. enter focuses the
 * text box and sends an Enter press and release. history reads the word from column 1 of each
 * cursor row in the history list. hotGames reads resName from each grid item, so all three helpers
 * go through the views rather than the activity's fields.
 */
package com.beldedex.ottt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldedex.ottt.bean.RqfxbBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 6: the search screen, its hot games and its history. */
public class SearchTest extends AppHarness {

    @Test
    public void aWordTypedIsSavedAndSearchedAndItsHistoryRowSearchesAgain() throws Exception {
        SouSuoActivity search = start(SouSuoActivity.class, new Intent());
        GridView hot = search.findViewById(R.id.gridview);
        // The grid gets its adapter only once the hot games have arrived.
        waitUntil(() -> hot.getAdapter() != null);
        assertEquals(Arrays.asList("三国群英传", "消消乐园", "仙剑奇缘", "极速狂飙", "魔域传说", "星际争霸", "天天跑酷", "影音先锋"), hotGames(hot));
        search.findViewById(R.id.huan).performClick();
        // huan shows the next batch: after the first eight of the twelve games, the remaining
        // four.
        waitUntil(() -> hot.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("漂移大师", "清理大师", "街头格斗", "文件管家"), hotGames(hot));

        enter(search, "三国");
        PullToRefreshListView results = search.findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> !names(results).isEmpty());
        assertEquals(Arrays.asList("三国群英传"), names(results));
        waitUntil(() -> row(results, "三国群英传") != null);
        // isShown also checks the parents, so the results list itself must be on screen.
        assertTrue(row(results, "三国群英传").isShown());
        assertEquals(Arrays.asList("三国"), history(search));

        ((EditText) search.findViewById(R.id.et)).setText("");
        ListView rows = search.findViewById(R.id.listView);
        // performItemClick needs a row view, so row 0 is built from the adapter.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals("三国", ((EditText) search.findViewById(R.id.et)).getText().toString());
        // Clicking a history row puts its word back in the box and searches again, showing the
        // results.
        assertEquals(View.VISIBLE, results.getVisibility());

        enter(search, "没有这个游戏");
        // A word matching no game must empty the results left by the earlier search.
        waitUntil(() -> names(results).isEmpty());
    }

    @Test
    public void aWordIsSavedOnceTypingFiltersTheHistoryAndClearingAsksFirst() throws Exception {
        SouSuoActivity search = start(SouSuoActivity.class, new Intent());
        enter(search, "赛车");
        enter(search, "三国");
        // The repeated word is not saved again or moved to the top. With newest first this gives
        // 三国 (entered second) and then 赛车 (entered first).
        enter(search, "赛车");
        EditText et = search.findViewById(R.id.et);
        et.setText("");
        assertEquals(Arrays.asList("三国", "赛车"), history(search));

        et.setText("赛");
        assertEquals(Arrays.asList("赛车"), history(search));
        // With text in the box, the tip reads 搜索结果 rather than the history title.
        assertEquals("搜索结果", ((TextView) search.findViewById(R.id.tv_tip)).getText().toString());

        et.setText("");
        search.findViewById(R.id.tv_clear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Until the dialog is confirmed, clearing has deleted nothing.
        assertEquals(Arrays.asList("三国", "赛车"), history(search));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the delete's queued work on the main looper before the history is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the text again makes the history list query once more, now after the delete.
        et.setText("");
        assertEquals(Arrays.asList(), history(search));
    }

    /** Types the word and presses Enter. */
    private static void enter(SouSuoActivity search, String word) {
        EditText et = search.findViewById(R.id.et);
        // Marking the box as focused makes the activity treat the key events as typed into it.
        shadowOf(search).setCurrentFocus(et);
        et.setText(word);
        // Both down and up are sent, so the search runs whichever of the two the box reacts to.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The saved words the history list shows, the newest first. */
    private static List<String> history(SouSuoActivity search) {
        ListView rows = search.findViewById(R.id.listView);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            words.add(((Cursor) rows.getAdapter().getItem(i)).getString(1));
        }
        return words;
    }

    private static List<String> hotGames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The grid's items are RqBean objects; only their resName is compared.
            names.add(((RqfxbBean.RqBean) grid.getAdapter().getItem(i)).resName);
        }
        return names;
    }
}
