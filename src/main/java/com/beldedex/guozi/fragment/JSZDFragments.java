/*
 * Shows one fixed category of app entries as a paged pull-to-refresh list and opens a detail
 * screen for a tapped entry. Pulls in either direction call initData, which picks the page and
 * sends the request; the category is fixed in the request address. onRequestFinish then either
 * builds the adapter from the first non-empty reply or refreshes and extends its list. Unlike the
 * sibling lists, entries are shown as received, with no Address filtering, and a failed first load
 * goes to the state layout's fail view.
 */
package com.beldedex.guozi.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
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

public class JSZDFragments extends BaseFragments {
    /**
     * Null until the first non-empty reply; once set, it marks that later replies are merged
     * rather than shown fresh.
     */
    private AppListAdapter appListAdapter;
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;

    @Override
    public CharSequence getTitle() {
        return "赛车竞技";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // Enables both pull directions; initHeaderViewAndFooterView must follow so the footer
        // labels attach to an existing layout.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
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
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                // Passes just the softId of the tapped entry to the detail screen.
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    /**
     * Page last requested; reset to 1 by a first load or a pull-down and raised by one on each
     * pull-up.
     */
    int page;

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Example: a first load asks for page 1 with pagesize 7, a pull-up then asks for page 2,
        // and a pull-down goes back to page 1.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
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
        // The category id is part of the fixed address, and the TreeMap parameters are added after
        // it in key order.
        NetUtils.requestData("http://api.example/gameboxttsf/getInfo?CatalogID=317&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        if (appListAdapter == null) {
            if (datas == null) {
                // A first reply that is unparsable or lacks a data list shows the fail view; an
                // empty list shows the empty view instead.
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            if (datas == null || datas.isEmpty()) {
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            } else {
                // A pull-down replaces the shown entries with the fresh first page; a pull-up
                // appends to them.
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Stops the pull indicator after the adapter has been told of the new entries.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }
}
