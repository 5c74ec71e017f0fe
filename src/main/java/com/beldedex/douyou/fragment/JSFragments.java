/*
 * Shows a pull-to-refresh list of app entries, seven per page, and opens a detail screen when an
 * entry is tapped. initView finds the list and the fail view and sets the texts of both loading
 * layouts. initListener sends every pull to initData and every item tap to AppDetailActivity.
 * initData picks the page from the pull direction, and onRequestFinish parses the JSON into
 * KpyxBean, building the adapter on the first non-empty result and later replacing or appending
 * rows. The page counter and appListAdapter are shared state: while the adapter is null, requests
 * start at page 1. A local broadcast whose data extra is "refresh" also reruns initData.
 */
package com.beldedex.douyou.fragment;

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

import com.beldedex.douyou.AppDetailActivity;
import com.beldedex.douyou.R;
import com.beldedex.douyou.adapter.AppListAdapter;
import com.beldedex.douyou.bean.KpyxBean;
import com.beldedex.douyou.utils.JsonUtil;
import com.beldedex.douyou.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSFragments extends BaseFragments {
    private AppListAdapter appListAdapter;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private PullToRefreshListView pullToRefreshView;
    /**
     * Last page requested: set to 1 on a pull from the top or before the adapter exists, and
     * raised by one on each pull from the bottom, so a reload and then two load-more pulls request
     * pages 1, 2 and 3.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    /**
     * Fail view shown in place of the list when the first response gives no data; tapping it
     * retries.
     */
    LinearLayout linearLayout;
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public CharSequence getTitle() {
        return "人气搜索";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        linearLayout = (LinearLayout) findView(R.id.failView);
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH lets the user pull from the top to reload and from the bottom to load the next
        // page; initData tells the two apart through getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    /**
     * 初始化头部和尾部刷新view
     */
    private void initHeaderViewAndFooterView() {
        // The flag pair (true, false) selects only the header layout and (false, true) below
        // selects only the footer, so each gets its own texts.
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
                // Both pull directions land here; initData decides from the current mode whether
                // to reload or page forward.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the tapped position is cast to KpyxBean.AppInfo, and only
                // its softId is passed to the detail screen, under the key softId.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId",appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();
        // A null adapter means nothing has loaded yet, so a first request made outside any pull
        // still asks for page 1.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // Load-more asks for the next page; page is raised here, before any response arrives.
            page++;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        }

        // Sends the page and pagesize entries together with this fragment; onRequestFinish is this
        // fragment's handler for the returned JSON.
        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/newData?", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        boolean reloaded = reload;
        reload = false;
        System.out.println(json);
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json,KpyxBean.class);

        // datas stays null when parsing yields no bean; the branches below treat that as failure,
        // which is not the same as an empty list.
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // The first load chooses between three states: null data shows the fail view, an empty
        // list shows the empty view, and items build the adapter.
        if (appListAdapter == null) {
            if (datas == null) {
                pullToRefreshView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                // The retry runs initData while the adapter is still null, so it asks for page 1
                // again, then brings the list back into view.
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
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                // The filtered list becomes the adapter's backing list, which later loads clear or
                // extend through getDatas.
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            // Once the adapter exists, only responses with items change the list. A pull from the
            // top clears the old rows so page 1 replaces them; a pull from the bottom appends.
            if (datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else if (!reloaded && pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                page--;
            }
            // The pull animation ends after the rows have been updated, or at once when none arrived.
            pullToRefreshView.onRefreshComplete();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());


        IntentFilter intentFilter = new IntentFilter();
        // Any local broadcast with this action and a data extra equal to "refresh" reruns initData
        // for page 1, whatever the list's current mode.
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
        // The receiver is registered through LocalBroadcastManager, so only broadcasts sent
        // through it inside the app reach it.
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
        super.onDestroyView();
    }

    private void refresh() {
        reload = true;
        initData();
    }
}
