/*
 * Shows a paged list in a pull-to-refresh view that asks for pages of seven rows. Pulling down or
 * a local "refresh" broadcast reloads page 1, and pulling up asks for the next page. initData
 * derives the page from page, reload and the current pull mode and sends the request. The response
 * comes back through onRequestFinish, which parses a KpyxBean, applies
 * KpyxBean.dropEntriesWithoutAddress, and then either builds the adapter or updates its list.
 * Tapping a row opens AppDetailActivity for that entry's softId.
 */
package com.beldedex.kuaikuai.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldedex.kuaikuai.AppDetailActivity;
import com.beldedex.kuaikuai.R;
import com.beldedex.kuaikuai.adapter.AppListAdapter;
import com.beldedex.kuaikuai.bean.Keys;
import com.beldedex.kuaikuai.bean.KpyxBean;
import com.beldedex.kuaikuai.utils.JsonUtil;
import com.beldedex.kuaikuai.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class BTFragments extends BaseFragments{
    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private ILoadingLayout footerView;
    LinearLayout linearLayout;
    private ILoadingLayout headerView;
    /**
     * Last page requested, starting at 1; initData raises it for a pull-up and onRequestFinish
     * lowers it again when that page brings no rows.
     */
    int page;


    @Override
    public CharSequence getTitle() {
        return "热门排行";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        linearLayout = findView(R.id.failView);
        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        // BOTH enables pulling down at the top and pulling up at the bottom; initData later reads
        // which one fired through getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The proxy flags choose the end: (true, false) styles only the top header, and (false,
        // true) styles only the bottom footer.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");
        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }

    @Override
    public void initListener() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions share this handler; initData tells them apart by the
                // current mode.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast expects the row item to be a KpyxBean.AppInfo, which is the type the
                // adapter is built from.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra(Keys.SOFTID, appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();
        int pagersize;
        // Page 1 is used for the first load, for a refresh and for a pull-down; for example, after
        // pages 1 to 3 were loaded, a pull-down resets page to 1 and the next pull-up asks for 2.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reload = false;
            page = 1;
            pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        NetUtils.requestData("http://api.gamebox.example/gameboxttsf/hotData?", params, this);
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        System.out.println(json);
        // datas stays null when parsing fails or the response has no data list; the branches below
        // treat null as a failure and an empty list as no content.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            // For example, a pull-up to page 4 that comes back empty sets page back to 3, so the
            // next pull-up asks for 4 again.
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        if (appListAdapter == null) {
            // The first load failed: the list is hidden behind failView, and a tap on it retries
            // initData and shows the list again.
            if (datas == null) {
                pullToRefreshView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                        pullToRefreshView.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                    }
                });
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Later pages go through the same filters before they are added.
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // The header shows the time of the last load that brought rows.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            // An empty or failed page leaves the list unchanged; the pull was ended above.
            if (datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // A page-1 result replaces the rows instead of adding to them, which is how a
                // pull-down or a refresh drops older pages.
                if (page == 1) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Listens on a local broadcast action; only an Intent whose "data" extra equals "refresh"
        // triggers a reload.
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }

        };
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // fragment's view.
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }

    /**
     * Reloads page 1, whichever way the list was last pulled.
     */
    private void refresh() {
        // reload has to be set before initData runs, because initData reads it to choose page 1.
        reload = true;
        initData();
    }

}
