/*
 * Lists app entries seven per page in a pull-to-refresh list and opens the detail screen when an
 * entry is tapped. initView finds the list and sets the texts of both loading layouts.
 * initListener routes pulls to initData and taps to AppDetailActivity, and initData chooses the
 * page from the pull direction. onRequestFinish parses the JSON into KpyxBean. On the first load
 * it drops entries whose Address is empty or contains "pan" before building the adapter; after
 * that it drops them from each page too and replaces or appends rows. A local broadcast whose data extra is "refresh" reruns
 * initData.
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

public class KPFragments extends BaseFragments {
    private AppListAdapter appListAdapter;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private PullToRefreshListView pullToRefreshView;
    /**
     * Page counter kept across initData calls: set to 1 for a reload or first load and raised by
     * bottom pulls, so a reload followed by two bottom pulls requests pages 1, 2 and 3.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public CharSequence getTitle() {
        return "评分推荐";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // With BOTH, the header and the footer can each start a refresh, and the mode reported
        // during the pull decides the page.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    /**
     * 初始化头部和尾部刷新view
     */
    private void initHeaderViewAndFooterView() {
        // getLoadingLayoutProxy(true, false) reaches only the header and (false, true) only the
        // footer, so the two sets of texts stay separate.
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
                // Either pull direction calls initData; the current mode at that moment selects a
                // reload or the next page.
                initData();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Casts the tapped adapter item to KpyxBean.AppInfo and passes only its softId,
                // under the key softId.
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
        // Without an adapter there is nothing to append to, so the request starts at page 1
        // whatever the mode.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // Load-more raises the page before sending, so each bottom pull asks for the page
            // after the last one requested.
            page++;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        }

        // page and pagesize travel in the params map, and this fragment goes along with them;
        // onRequestFinish handles the returned JSON.
        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/bestData?", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        boolean reloaded = reload;
        reload = false;
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json,KpyxBean.class);

        // null here means the JSON gave no bean or no data field; the first-load branch shows the
        // fail view for it.
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                // The filtered list becomes the adapter's backing list, cleared or extended later
                // through getDatas.
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            // After the first load, empty or null results keep the rows and only end the pull. A top pull clears the
            // old rows before adding the new page; a bottom pull appends.
            if (datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Ends the pull animation once the rows and the adapter have been updated.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else {
                if (!reloaded && pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            }
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());


        IntentFilter intentFilter = new IntentFilter();
        // Matches local broadcasts with this action; only a data extra equal to "refresh" reruns
        // initData.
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
        // Registered with LocalBroadcastManager, so only broadcasts sent through it within the app
        // are delivered.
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
