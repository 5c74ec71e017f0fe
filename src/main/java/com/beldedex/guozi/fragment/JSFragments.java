/*
 * Shows a paged, pull-to-refresh list of app entries fetched from a remote endpoint and opens a
 * detail screen for a tapped entry. initView sets the list up for pulling in both directions. Both
 * pulls, a local "refresh" broadcast and the first load all go through initData, which picks the
 * page number and starts the request. The reply arrives in onRequestFinish, which either builds
 * the adapter on the first usable load or clears and appends to the adapter's list afterwards.
 * Whether the adapter is null is the shared signal for "no list shown yet", so it steers both the
 * page choice and the reply handling.
 */
package com.beldedex.guozi.fragment;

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

import com.beldedex.guozi.AppDetailActivity;
import com.beldedex.guozi.R;
import com.beldedex.guozi.adapter.AppListAdapter;
import com.beldedex.guozi.bean.KpyxBean;
import com.beldedex.guozi.utils.JsonUtil;
import com.beldedex.guozi.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSFragments extends BaseFragments {
    /**
     * Stays null until a first reply with at least one entry arrives; initData and onRequestFinish
     * both test it to tell a first load from later ones.
     */
    private AppListAdapter appListAdapter;

    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Retry panel shown instead of the list when the first reply has no data list; tapping it
     * re-runs initData.
     */
    LinearLayout linearLayout;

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
        linearLayout= (LinearLayout) findView(R.id.failView);
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH turns on pulling from the top and from the bottom; each fires onRefresh, and
        // initData tells them apart through getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        // Runs after setMode so the loading-layout proxies include the footer layouts as well as
        // the header ones.
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The arguments true,false select only the top (pull-down) loading layouts, which the
        // labels below apply to.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        // The arguments false,true select only the bottom (pull-up) loading layouts.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent view rather than from the adapter's list, so
                // the row position is mapped through the list's own adapter.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                // The detail screen receives only the entry's softId.
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    /**
     * Last requested page number, kept between calls so that a pull-up can ask for the next one.
     */
    int page;
    /** Set by refresh so the next request and reply reload page 1 whatever the pull mode. */
    private boolean reloading;
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public void initData() {
        // TreeMap keeps the parameters ordered by key, so "page" comes before "pagesize".
        TreeMap<String, String> params = new TreeMap<String, String>();
        // A first load or a pull-down restarts at page 1; a pull-up with an adapter present asks
        // for the page after the last one, so after a first load and two pull-ups page is 3. If
        // neither case holds, no paging parameters are sent.
        if (appListAdapter == null || reloading || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }

        // The reply is delivered to this fragment's onRequestFinish.
        NetUtils.requestData("http://api.example/gameboxttsf/newData?", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        System.out.println(json);
        boolean reload = reloading;
        reloading = false;
        // A reply that fails to parse leaves kpyxBeank null, which then takes the same path as a
        // reply without a data list.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        if (appListAdapter == null) {
            // Only on the first load does a missing list swap the list out for the retry panel;
            // later replies without data leave the current list as it is.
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
                KpyxBean.dropEntriesWithoutAddress(datas);
                // The adapter wraps the filtered list; pages merged later through getDatas are
                // filtered the same way.
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // Stamps the header's last-updated label with the current time.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            if (datas == null || datas.isEmpty()) {
                if (!reload && pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // A pull-down or a refresh replaces the shown entries with the new page 1; a
                // pull-up keeps them and appends the new page below.
                if (reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Ends the pull indicator once the new entries are in place.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reload the list when a "refresh" broadcast arrives
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter deriveFilter = new IntentFilter();
        deriveFilter.addAction("android.intent.action.CART_BROADCAST");
        // "refresh".equals(msg) also copes with a broadcast that has no data extra, since a null
        // extra simply fails the test.
        mItemViewListClickReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String msg = intent.getStringExtra("data");
                if ("refresh".equals(msg))
                {
                    refresh();
                }
            }
        };
        // Registered with the activity's local broadcast manager, so only broadcasts sent through
        // that manager with this action reach it.
        mLocalBroadcastManager.registerReceiver(mItemViewListClickReceiver, deriveFilter);
    }

    /**
     * Goes through initData with reloading set, so page 1 is requested and replaces the shown
     * entries.
     */
    private void refresh()
    {
        reloading = true;
        initData();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }
}
