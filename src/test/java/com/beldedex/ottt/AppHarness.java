package com.beldedex.ottt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import cn.woblog.android.downloader.DownloadService;

import com.beldedex.ottt.bean.KpyxBean;
import com.beldedex.ottt.simple.db.DBController;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import gamebox.GameServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the job tests share: the server stand-in, which the app reaches through the JVM's proxy
 * settings, and ways to wait for the app and to follow it from one screen to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    static final GameServer SERVER = startServer();

    private static GameServer startServer() {
        try {
            GameServer server = new GameServer(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each test is a new start of the app, so the singletons of the last one go, and so do the
     * FileProvider's roots, which lie in another folder in each test.
     */
    @Before
    public void newProcess() throws Exception {
        DownloadService.downloadManager = null;
        Field instance = DBController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main thread until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The next activity the app started from there, leaving out the permission requests. */
    static Intent started(ContextWrapper from) {
        ShadowContextWrapper shadow = Shadow.extract(from);
        Intent intent;
        do {
            intent = shadow.getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Starts the activity the given one started next, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The fragment of the type that the activity or one of its fragments holds. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (type.isInstance(fragments.get(i))) {
                return type.cast(fragments.get(i));
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The names of the games a list of the app shows. */
    static List<String> names(PullToRefreshListView list) {
        List<String> names = new ArrayList<>();
        Adapter adapter = list.getRefreshableView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof KpyxBean.AppInfo) {
                names.add(((KpyxBean.AppInfo) adapter.getItem(i)).resName);
            }
        }
        return names;
    }

    /** The row the list shows for the game, or null. */
    static View row(PullToRefreshListView list, String name) {
        ViewGroup rows = list.getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (title != null && title.getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Drags the list up from its bottom, far enough to load more, as a finger would. */
    static void pullUp(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 120, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 1200, 0));
    }

    /** Starts the manifest's launcher activity, as Android would. */
    static Activity launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        return start(Class.forName(name).asSubclass(Activity.class), launch);
    }

    /** Points the app at a port where nothing answers, and gives back the server's port. */
    static String cutOffServer() throws Exception {
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        return port;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown TextViews under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
