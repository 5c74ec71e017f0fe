/*
 * Shows a pull-to-refresh list of apps, loaded page by page seven at a time, and opens the detail
 * screen for a tapped app. initData builds the page request from the list's pull mode and the
 * reload flag. onRequestFinish parses the reply: on the first load it shows a retry view, an empty
 * view or a new AppListAdapter, and on later loads it replaces or extends the adapter's rows.
 * page, reload and the adapter are shared between these two calls, and a local broadcast can force
 * page 1 to reload.
 */
package com.beldedex.duobao.fragment;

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

import com.beldedex.duobao.AppDetailActivity;
import com.beldedex.duobao.R;
import com.beldedex.duobao.adapter.AppListAdapter;
import com.beldedex.duobao.bean.KpyxBean;
import com.beldedex.duobao.utils.JsonUtil;
import com.beldedex.duobao.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class BTFragments extends BaseFragments {

    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    /**
     * Retry view that replaces the list when the first load fails.
     */
    LinearLayout linearLayout;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public CharSequence getTitle() {
        return "热门排行";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }
    /**
     * Highest page appended so far; every page-1 request resets it to 1.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    @Override
    public void initView() {
        linearLayout = findView(R.id.failView);
        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        // BOTH lets a pull-down and a pull-up each fire the single refresh listener; initData
        // tells them apart with getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The boolean pair selects only the header here and only the footer below, so each gets
        // its own labels.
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
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows hold the AppInfo objects the adapter was filled with, and their softId goes
                // to the detail screen as the softId extra.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(context,AppDetailActivity.class);
                intent.putExtra("softId",appInfo.softId);
                startActivity(intent);

            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();
        // A first load, a broadcast-forced reload or a pull-down each ask for page 1. With pages 1
        // to 3 loaded (page is 3), a pull-down sets page to 1 and its reply replaces the rows.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // page rises only once a load-more returns items, so a failed one asks for the same
            // page again.
            int pagersize = 7;
            params.put("page", "" + (page + 1));
            params.put("pagesize", "" + pagersize);
        }
        // Passes this fragment as the callback, whose onRequestFinish receives the reply text.
        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/hotData?", params, this);
    }

    @Override
    public boolean onBackPressed() {
        // Never intercepts back, unlike CallFragment on its first press.
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // reload is read and cleared before parsing, so any reply, even a failed one, ends the
        // forced reload; reloaded then decides below whether the rows are replaced.
        boolean reloaded = reload;
        reload = false;
        System.out.println(json);
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // A null adapter means no page has been shown yet; a null parse result or data list swaps
        // in the retry view, whose click sends the request again and brings the list back.
        if (appListAdapter == null) {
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
                // The adapter stays null after an empty first page, so the next request asks for
                // page 1 again.
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                // Filtering runs after the page arrives, so a page of seven can show fewer rows.
                KpyxBean.dropEntriesWithoutAddress(datas);
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // In Android's DateFormat, kk is the hour of the day from 1 to 24.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            // An empty or failed later page changes nothing, but the refresh indicator is still
            // stopped.
            if (datas != null && !datas.isEmpty()) {
                // A forced reload or a pull-down replaces the rows; a pull-up keeps them and
                // counts the next page as loaded before appending it.
                if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // Clears and refills the list from getDatas in place instead of building a new
                    // adapter.
                    appListAdapter.getDatas().clear();
                } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page++;
                }
                KpyxBean.dropEntriesWithoutAddress(datas);
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
            pullToRefreshView.onRefreshComplete();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any local broadcast on this action with data "refresh" reloads page 1, whatever the list's
        // current mode is.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Senders must use this exact action string and put "refresh" in the data extra.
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
        // Registered each time onActivityCreated runs and unregistered in onDestroyView.
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver that onActivityCreated registered, so broadcasts stop reaching
        // this fragment once its views are gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }


    /**
     * reload makes initData ignore the pull mode and makes the reply replace the rows; the next
     * reply clears it.
     */
    private void refresh() {
        reload = true;
        initData();
    }
}
