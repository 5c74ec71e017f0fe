/*
 * Lists the apps matching one tag, received as the Extra_data intent extra, in a pull-to-refresh
 * list loaded seven rows per page. onCreate registers a refresh receiver, wires views and
 * listeners, then calls initData. initData chooses the page from the pull direction or the reload
 * flag and posts the tag search with this activity as callback. onRequestFinish builds the adapter
 * or replaces or appends rows, sharing the page counter with initData. onResume and onPause report
 * the screen to the analytics agent, and onDestroy removes the receiver.
 */
package com.beldedex.ottt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldedex.ottt.adapter.AppListAdapter;
import com.beldedex.ottt.bean.BqzsBean;
import com.beldedex.ottt.bean.KpyxBean;
import com.beldedex.ottt.http.JsonRequestCallback;
import com.beldedex.ottt.simple.activity.DownloadManagerActivity;
import com.beldedex.ottt.utils.JsonUtil;
import com.beldedex.ottt.utils.NetUtils;
import com.beldedex.ottt.view.StateLayout;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * Implements JsonRequestCallback so that NetUtils.requestData can hand each reply back to
 * onRequestFinish.
 */
public class BiaoQianActivity extends AppCompatActivity implements JsonRequestCallback {

    ImageView back,sousuo,download,share;
    TextView textView;
    BqzsBean bqzsBean;
    ArrayList<BqzsBean.Bqzs> datas;
    protected StateLayout stateLayout;
    protected Activity context;
    private AppListAdapter appListAdapter;
    /**
     * Last page requested, counting from 1. It is raised for a pull from the end and lowered again
     * in onRequestFinish when that page is empty or fails.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    /**
     * Extra_data value, shown as the title in initView and used as the search tag by initData; it
     * is null if the extra is missing.
     */
    String tag;
    /**
     * 上拉
     */
    private ILoadingLayout footerView;

    /**
     * 下拉
     */
    private ILoadingLayout headerView;

    private PullToRefreshListView pullToRefreshView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biaoqian_layout);
        tag=getIntent().getStringExtra("Extra_data");
        System.out.println(tag);

        // Registered before the views exist, which is fine because the receiver runs on the main
        // thread and so only after onCreate has returned.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshFriend");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);

        // 设置状态栏和toolbar底色一致
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
// Let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orange));
        }
        // Order matters: initView creates the list and the header proxy that the listeners and
        // onRequestFinish use, and initData reads the list's mode, so it must come last.
        initView();
        initListener();
        initData();

    }

    /**
     * Any matching broadcast calls refresh, which forces page 1 even if the last pull was from the
     * end.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("action.refreshFriend")){
                refresh();
            }
        }
    };

    private void initView() {
        back=(ImageView)findViewById(R.id.back);
        textView=(TextView)findViewById(R.id.tv_title);
        // The title comes from the intent at once, before any reply arrives.
        textView.setText(tag);
        sousuo=(ImageView)findViewById(R.id.sousuo);
        sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BiaoQianActivity.this, SouSuoActivity.class);
                startActivity(intent);
            }
        });
        download=(ImageView)findViewById(R.id.image);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BiaoQianActivity.this, DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        share=(ImageView)findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BiaoQianActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // BOTH lets either end fire onRefresh; initData reads getCurrentMode to know which one
        // did.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initHeaderViewAndFooterView();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiaoQianActivity.this.finish();
            }
        });
    }
    private void initHeaderViewAndFooterView() {
        // The proxies only set the texts of the top and bottom loading layouts; headerView also
        // shows the last update time after each load.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }
    private void initListener() {
        // Both ends share this listener; the direction is read inside initData.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes from the adapter, and its softId is passed to
                // AppDetailActivity under the softId extra.
                KpyxBean.AppInfo app = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                System.out.println(app.softId);
                Intent intent=new Intent(BiaoQianActivity.this, AppDetailActivity.class);
                intent.putExtra("softId", app.softId);
                startActivity(intent);
            }
        });

    }
    /**
     * Builds the paging params and starts the search; the reply arrives in onRequestFinish.
     * Example: the first load sends page=1 and pagesize=7, and a later pull from the end sends
     * page=2.
     */
    private void initData(){
        TreeMap<String,String> params=new TreeMap<>();
        // Page 1 is used for the first load, a refresh or a pull from the top. In any other mode
        // no paging params are sent.
        if(appListAdapter==null|| reload|| pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
            reload=false;
            page=1;
            // Seven rows per page on this screen.
            int pagersize=7;
            params.put("page",page+"");
            params.put("pagesize",pagersize+"");

        }else if(pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_END){
            page=page+1;
            int pagersize=7;
            params.put("page",page+"");
            params.put("pagesize",pagersize+"");
        }
        // The tag is URL-encoded before it is appended to the URL.
        NetUtils.requestData("http://api.gamebox.example/gameboxttsf/tagSearch?tag="+Uri.encode(tag), params, this);

    }

    @Override
    public void onRequestFinish(String json) {
        System.out.println(json);
        // If json2Bean returns null, datas stays null and the reply counts as failed below.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas=null;
        if(kpyxBeank!=null) {
            datas = kpyxBeank.data;

        }
        System.out.println(datas);
        // The first response with a list builds the adapter, even when the list is empty; a failed
        // one leaves it for the next pull. Unlike AppActivity, no Address filtering is done here.
        if(appListAdapter==null && datas!=null){
            // With no adapter and a null list, control reaches the else branch; its null check
            // skips the rows, and page 1 is not stepped back, so only onRefreshComplete takes
            // effect.
            appListAdapter=new AppListAdapter(datas);
            pullToRefreshView.setAdapter(appListAdapter);
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));

        }else {
            // Later empty or failed responses change no rows. A failed load-more steps the page back.
            if (datas != null && !datas.isEmpty()) {
                if (page == 1) {
                    // Only page 1, from a top pull or a refresh, clears existing rows. A bottom
                    // pull appends the new page after them.
                    appListAdapter.getDatas().clear();
                }
                // Example: page 1 gives 7 rows, then the page 2 of a bottom pull adds 7 more,
                // leaving 14 rows.
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
            } else if (page > 1) {
                // Example: an empty page 3 sets the counter back to 2, so the next bottom pull
                // asks for page 3 again.
                page = page - 1;
            }
        }

        // Ends the pull, also when a later page comes back empty or fails.
        pullToRefreshView.onRefreshComplete();
    }

    /**
     * Setting reload makes initData take the page-1 branch whatever the list's current mode.
     */
    private void refresh() {
        reload = true;
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen's start to the analytics agent; onPause sends the matching end.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
