/*
 * Shows a pull-to-refresh list of apps for the catalog id passed in the intent, loaded ten rows
 * per page from a remote endpoint. Pulls from either end and the refreshFriend broadcast all go
 * through initData. It picks the page from the shared page and reload fields and the list's
 * current pull mode. The reply comes back to onRequestFinish, which builds the adapter on the
 * first response that carries a list, afterwards replaces or appends rows, and then stops the
 * refresh indicator. Tapping a row opens the detail screen for that app's softId.
 */
package com.beldedex.douyou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.beldedex.douyou.adapter.AppListAdapter;
import com.beldedex.douyou.bean.KpyxBean;
import com.beldedex.douyou.http.JsonRequestCallback;
import com.beldedex.douyou.simple.activity.DownloadManagerActivity;
import com.beldedex.douyou.utils.JsonUtil;
import com.beldedex.douyou.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class AppActivity extends AppCompatActivity implements JsonRequestCallback {
    /**
     * Catalog id read from the CatalogID extra; it is appended to every request URL as a query
     * value.
     */
    String id;
    TextView name;
    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;

    /**
     * Page of the latest request: reset to 1 for the first load, a pull-down and a refresh, raised
     * by one on a pull-up, and lowered again when a pull-up returns no rows.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    IntentFilter intentFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orange));
        }
        // Read before initData runs, since the first request URL is built from it; a missing extra
        // leaves it null.
        id = getIntent().getStringExtra("CatalogID");

        intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshFriend");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        initView();
        initListen();
        initData();
    }

    private void initView() {
        name=(TextView) findViewById(R.id.tv_title);
        ImageView view=(ImageView)findViewById(R.id.back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView view1=(ImageView)findViewById(R.id.sousuo);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2=new Intent(MyApp.getApplication(),SouSuoActivity.class);
                startActivity(intent2);
            }
        });
        ImageView view2=(ImageView)findViewById(R.id.image);
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2=new Intent(AppActivity.this,DownloadManagerActivity.class);
                startActivity(intent2);
            }
        });
        ImageView view3=(ImageView)findViewById(R.id.share);
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2=new Intent(MyApp.getApplication(),SettingActivity.class);
                startActivity(intent2);
            }
        });

        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // BOTH lets the user pull down and pull up; initData reads getCurrentMode to tell which
        // pull started the refresh.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }
    private void initHeaderViewAndFooterView() {
        // The two flags choose which loading layout the proxy drives: start only for the header,
        // then end only for the footer, so each gets its own labels.
        boolean includeStart = true, includeEnd = false;
        headerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        includeStart = false;
        includeEnd = true;
        footerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }

    private void initData() {
        TreeMap<String,String> params=new TreeMap<>();
        // First load (no adapter yet), a refresh and pull-down restart at page 1; only a pull-up
        // with an adapter in place advances the page.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reload = false;
            page = 1;
            // Ten rows per page; for example, the second pull-up after a first load sends page=3
            // and pagesize=10.
            int pagersize = 10;
            params.put("page", page+"");
            params.put("pagesize", pagersize+"");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            ++page;
            int pagersize = 10;
            params.put("page", page+"");
            params.put("pagesize", pagersize+"");
        }
        // When neither branch matches, the map stays empty and the request carries no paging
        // parameters. The activity itself is the callback, so the reply lands in onRequestFinish.
        NetUtils.requestData("http://games.example/gameboxttsf/getinfo?CatalogID="+id, params,this);
    }

    private void initListen() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the adapter as KpyxBean.AppInfo, and only their softId is passed
                // on to the detail screen.
                KpyxBean.AppInfo app = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent=new Intent(AppActivity.this,AppDetailActivity.class);
                intent.putExtra("softId",app.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRequestFinish(String json) {
        // The parsed bean may be null, in which case datas stays null and no rows change.
        KpyxBean kpyxBeank= JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas=null;
        if (kpyxBeank!=null){
            datas=kpyxBeank.data;
        }
        // Until a response carries a list, the adapter stays null, so the next initData still
        // starts at page 1.
        if (appListAdapter == null) {
            if (datas != null) {
                if (!datas.isEmpty()) {
                    // The title is taken from the first entry before filtering, so it is set even
                    // if that entry is dropped below.
                    name.setText(datas.get(0).CatalogName);
                }
                // drop entries without a download address
                KpyxBean.dropEntriesWithoutAddress(datas);
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // The header's last-updated time is stamped only on responses that set rows, here
                // and in the append path below.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            if (datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Page 1, from a pull-down or a refresh, replaces the list, while pull-up appends to it.
                if (page == 1) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else if (page > 1) {
                // A pull-up that brings no rows gives its page back.
                page--;
            }
        }
        // The refresh indicator is stopped for every response, with or without data.
        pullToRefreshView.onRefreshComplete();
    }
    /**
     * Reloads page 1 when the refreshFriend broadcast arrives, whatever the list's pull mode.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.refreshFriend")) {
                refresh();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the registration made in onCreate.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    private void refresh(){
        // Set before initData so its first branch is taken even when the current mode is
        // PULL_FROM_END.
        reload = true;
        initData();
    }

}
