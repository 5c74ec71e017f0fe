/*
 * Loads a list of apps from the server seven per page into a pull-to-refresh list, and starts
 * AppDetailActivity with the softId of a tapped row. initListener and initData use the list view
 * found in initView, so initView has to run first. initData turns the page counter, the reload
 * flag and the pull direction into the query. onRequestFinish parses the reply into KpyxBean and
 * fills, replaces or appends to the adapter. A local broadcast whose "data" extra is "refresh"
 * calls refresh to start again at page 1.
 */
package com.beldedex.ttsf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.beldedex.ttsf.AppDetailActivity;
import com.beldedex.ttsf.R;
import com.beldedex.ttsf.adapter.AppListAdapter;
import com.beldedex.ttsf.bean.KpyxBean;
import com.beldedex.ttsf.bean.KpyxBean.AppInfo;
import com.beldedex.ttsf.utils.JsonUtil;
import com.beldedex.ttsf.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class KPFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout footerView;
    private ILoadingLayout headerView;
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;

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
        // Both ends can be pulled; initData uses getCurrentMode to know which end started the
        // request.
        pullToRefreshView.setMode(Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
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
        pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Top and bottom pulls share this path; the page is chosen inside initData.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    /**
     * The page most recently asked for. The first load, a top pull or a reload puts it at 1, a
     * bottom pull adds 1, and an empty reply to a later page takes it back.
     */
    int page;

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();
        // reload is cleared as soon as it has forced page 1, so only the request started by
        // refresh is affected.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
            reload = false;
            page = 1;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        } else if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
            // Example: after page 3 is shown, a bottom pull asks for page=4 and pagesize=7. An
            // empty page 4 brings the counter back to 3.
            page++;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        }
        NetUtils.requestData("http://c.appserver.example/gameboxttsf/bestData?", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // When there is no bean, datas stays null, which the first load treats as a failure.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        // The fail, empty and content views are chosen only while no adapter exists. Once it does,
        // an empty or failed reply leaves the list as it was.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // 设置刷新时间的文本显示
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else if (datas != null && !datas.isEmpty()) {
            KpyxBean.dropEntriesWithoutAddress(datas);
            // A reply for page 1 comes from a reload or a top pull, so it replaces the list; later
            // pages are added after it.
            if (page == 1) {
                appListAdapter.getDatas().clear();
            }
            appListAdapter.getDatas().addAll(datas);
            appListAdapter.notifyDataSetChanged();
            pullToRefreshView.onRefreshComplete();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is tied to the view: it is registered here and removed in onDestroyView.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        // Only an intent whose "data" extra equals "refresh" triggers a reload. Calling equals on
        // the literal also covers a missing extra.
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }

    private void refresh() {
        // Setting reload first makes initData choose page 1, whatever the list's current mode is.
        reload = true;
        initData();
    }
}
