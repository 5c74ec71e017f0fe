/*
 * Shows the "经典回合" tab as a list of app entries loaded 7 per page, reloading page 1 on pull-down
 * and appending the next page on pull-up. Each pull runs initData, which sends the page parameters
 * with this fragment as the callback, and onRequestFinish turns the JSON reply into rows. The page
 * counter and the adapter are shared between these calls: while the adapter is null every request
 * asks for page 1, and the first non-empty reply creates it. Tapping a row opens the detail screen
 * with that entry's softId.
 */
package com.beldedex.stnn.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.stnn.AppDetailActivity;
import com.beldedex.stnn.R;
import com.beldedex.stnn.adapter.AppListAdapter;
import com.beldedex.stnn.bean.KpyxBean;
import com.beldedex.stnn.bean.KpyxBean.AppInfo;
import com.beldedex.stnn.utils.JsonUtil;
import com.beldedex.stnn.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JDFragments extends BaseFragments {
    @Override
    public CharSequence getTitle() {
        return "经典回合";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }
    private PullToRefreshListView pullToRefreshView;

    /**
     * Null until the first non-empty reply; both initData and onRequestFinish treat null as the
     * first load.
     */
    private AppListAdapter appListAdapter;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    @Override
    public void initView() {
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH enables reload by pull-down and load-more by pull-up; getCurrentMode tells them
        // apart later.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {

        // (true, false) targets the header layout and (false, true) the footer, so each direction
        // shows its own labels.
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
                // Both gestures come here; initData decides the page from the current mode.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are AppInfo items, and only their softId goes to the detail screen.
                AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);

                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }
    /**
     * Last page requested; reset to 1 on reload, raised by one before a load-more.
     */
    int page;
    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Example: the first load sends page=1, pagesize=7; each pull-up then sends 2, 3, and so
        // on; a pull-down resets to 1. A null adapter forces page 1 even on pull-up.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", page+"");
            params.put("pagesize", pagersize+"");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            int pagersize = 7;
            params.put("page", page+"");
            params.put("pagesize", pagersize+"");
        }

        // This request is keyed by CatalogID; the JSON reply comes back to onRequestFinish.
        NetUtils.requestData("http://c.appstore.example/gameboxttsf/getInfo?CatalogID=201&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // A null bean or a null data list leaves datas null, shown as the fail view on first load.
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
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else {
                if (datas.isEmpty()) {
                    stateLayout.showEmptyView();
                } else {

                    stateLayout.showContentView();

                    // The first page is shown as received, with no filtering of entries.
                    appListAdapter = new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);

                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                }
            }
        } else {
            // Later replies that are null or empty leave the shown rows unchanged.
            if (datas != null && !datas.isEmpty()) {
                // Pull-down clears the old rows so page 1 replaces them; pull-up appends below
                // them.
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }

                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Ends the pull so the refreshing label is hidden, then the header's update time
                // is stamped.
                pullToRefreshView.onRefreshComplete();

                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }
}
