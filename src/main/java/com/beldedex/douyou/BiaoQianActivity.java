/*
 * Shows a pull-to-refresh list of apps found for a tag passed in the Extra_data intent extra,
 * seven rows per page, with the tag as the screen title. Pull-down, pull-up and the refreshFriend
 * broadcast each call initData. It sets the page from the shared page and reload fields and the
 * current pull mode, then requests the tag search. onRequestFinish builds the adapter from the
 * first response that parses to a list and later clears or appends rows, stopping the refresh
 * indicator each time. Rows open the detail screen by softId, and onResume and onPause report the
 * session to the Umeng analytics agent.
 */
package com.beldedex.douyou;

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

import com.beldedex.douyou.adapter.AppListAdapter;
import com.beldedex.douyou.bean.BqzsBean;
import com.beldedex.douyou.bean.KpyxBean;
import com.beldedex.douyou.http.JsonRequestCallback;
import com.beldedex.douyou.simple.activity.DownloadManagerActivity;
import com.beldedex.douyou.utils.JsonUtil;
import com.beldedex.douyou.utils.NetUtils;
import com.beldedex.douyou.view.StateLayout;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class BiaoQianActivity extends AppCompatActivity implements JsonRequestCallback{
    ImageView back;
    /**
     * Tag from the Extra_data extra; it is the title text and, URL-encoded, the search term.
     */
    String tag;
    TextView textView;
    ImageView sousuo;
    ImageView download;
    ImageView share;
    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    BqzsBean bqzsBean;
    /**
     * Page of the latest request; initData moves it forward or back to 1, and onRequestFinish
     * gives back a pull-up page that brought no rows.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    protected StateLayout stateLayout;
    protected Activity context;
    ArrayList<BqzsBean.Bqzs> datas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biaoqian_layout);
        tag=getIntent().getStringExtra("Extra_data");
        System.out.println(tag);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshFriend");
        // Registered here and unregistered in onDestroy, matching the activity's lifetime.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orange));
        }
        initView();
        initListener();
        initData();
    }

    private void initView() {
        back=(ImageView)findViewById(R.id.back);
        textView=(TextView)findViewById(R.id.tv_title);
        // The title is set from the tag before any data arrives.
        textView.setText(tag);
        sousuo=(ImageView)findViewById(R.id.sousuo);
        sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2=new Intent(BiaoQianActivity.this,SouSuoActivity.class);
                startActivity(intent2);
            }
        });
        download=(ImageView)findViewById(R.id.image);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2=new Intent(BiaoQianActivity.this,DownloadManagerActivity.class);
                startActivity(intent2);
            }
        });
        share=(ImageView)findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2=new Intent(BiaoQianActivity.this,SettingActivity.class);
                startActivity(intent2);
            }
        });

        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // BOTH enables pulling from either end; initData reads getCurrentMode to tell the two
        // apart.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initHeaderViewAndFooterView() {
        // The flags pick the header layout first and the footer layout second, so each gets its
        // own labels.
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

    private void initListener() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read back as KpyxBean.AppInfo, and only softId is handed on to the
                // detail screen.
                KpyxBean.AppInfo app = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                System.out.println(app.softId);
                Intent intent=new Intent(BiaoQianActivity.this,AppDetailActivity.class);
                intent.putExtra("softId",app.softId);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        TreeMap<String,String> params=new TreeMap<>();
        // A first load, a refresh and a pull-down restart at page 1; only a pull-up with an
        // adapter already built moves to the next page.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reload = false;
            page = 1;
            // Seven rows per page; after a first load, two pull-ups send page=3 and pagesize=7. If
            // neither branch matches, the map stays empty.
            int pagersize = 7;
            params.put("page", page+"");
            params.put("pagesize", pagersize+"");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            ++page;
            int pagersize = 7;
            params.put("page", page+"");
            params.put("pagesize", pagersize+"");
        }
        // The tag from the intent extra is URL-encoded before it is appended to the URL.
        NetUtils.requestData("http://games.example/gameboxttsf/tagSearch?tag="+Uri.encode(tag), params,this);
    }
    @Override
    public void onRequestFinish(String json) {
        System.out.println(json);
        // A null bean leaves datas null, which changes no rows.
        KpyxBean kpyxBeank= JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas=null;
        if (kpyxBeank!=null){
            datas=kpyxBeank.data;
        }
        System.out.println(datas);
        // The first response with a list builds the adapter, even when the list is empty, and no
        // entries are filtered out here. A failed one leaves it for the next pull.
        if (appListAdapter == null && datas != null) {
                // Built with the raw list; later responses go through getDatas().
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // The last-updated time is stamped only when rows are set, here or in the append
                // path.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        } else {
            // Also reached when the adapter and the list are both still null. initData then set
            // page to 1, so the page is left alone and the next pull retries the first load.
            if (datas != null && !datas.isEmpty()) {
                // Page 1, from a pull-down or a refresh, clears the existing rows, while pull-up
                // keeps them and appends.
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
        // Stopped for every response, with or without new rows.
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

    private void refresh(){
        // Set first so initData takes its page-1 branch even after a pull-up.
        reload = true;
        initData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the registration made in onCreate.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent sees when this screen is in front.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
