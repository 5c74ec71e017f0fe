/*
 * Shows one catalog of apps as a pull-to-refresh list, fetched from a remote endpoint seven at a
 * time. Pull-down and pull-up both call initData, which picks the page from the list's current
 * mode and sends the request with this fragment as the callback. On the first good reply
 * onRequestFinish builds the adapter; on later replies it replaces the rows (pull-down) or appends
 * to them (pull-up). The page field and whether the adapter exists decide which of these cases
 * runs.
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

public class XXFragments extends BaseFragments {

    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    /**
     * Last page requested. It is reset to 1 on first load or pull-down and incremented before each
     * pull-up request is sent.
     */
    int page;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;

    @Override
    public CharSequence getTitle() {
        return "策略塔防";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The flags (true, false) target only the top header and (false, true) below targets only
        // the bottom footer; headerView is kept so onRequestFinish can set the last-updated label.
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
                // The row is resolved by the list view's getItemAtPosition rather than by an
                // adapter index, and only its softId is passed on to AppDetailActivity.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String,String> params = new TreeMap<String,String>();
        int pagersize = 7;
        // The null-adapter check makes the first load start at page 1 whatever mode is reported.
        // Example: the first load sends page=1, pagesize=7; two pull-ups then send page=2 and
        // page=3; a pull-down goes back to page=1. With an adapter present and neither mode
        // active, no paging params are added.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            // 第一次加载
            page = 1;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // 加载更多
            page++;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }
        NetUtils.requestData("http://appbox.example/gameboxttsf/getInfo?CatalogID=310&", params, this);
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
        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        // For the first reply, null data shows the fail view and an empty list shows the empty
        // view; otherwise a new adapter is built over the parsed list.
        if (appListAdapter == null) {
            if (datas == null) {
                // 加载失败
                stateLayout.showFailView();
            } else {
                if (datas.isEmpty()) {
                    // 空布局，什么数据都没有
                    stateLayout.showEmptyView();
                } else {
                    stateLayout.showContentView();
                    appListAdapter = new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);
                    // 更新时间
                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                }
            }
        } else {
            // Later replies that are null or empty change nothing and keep the current rows. A
            // pull-down clears the old rows first, so the new page replaces them; a pull-up
            // appends it.
            if (datas != null && !datas.isEmpty()) {
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // 清除之前的数据
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                // 更新时间
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }
}
