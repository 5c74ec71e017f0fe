/*
 * Shows a pull-to-refresh list of apps fetched seven at a time from the CatalogID=306 endpoint,
 * and opens a detail screen for a tapped entry. initView prepares the list view and loading labels
 * that initListener and initData rely on, so it must run first. Each load chooses its page in
 * initData from the adapter state and the pull direction. onRequestFinish either creates the
 * adapter from the first response or clears and appends to its list for later ones.
 */
package com.beldedex.gm.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.gm.AppDetailActivity;
import com.beldedex.gm.R;
import com.beldedex.gm.adapter.AppListAdapter;
import com.beldedex.gm.bean.KpyxBean;
import com.beldedex.gm.utils.JsonUtil;
import com.beldedex.gm.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class ZZFragments extends BaseFragments {


    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private AppListAdapter appListAdapter;
    /**
     * Page number last requested. The first load and each pull-down set it to 1, and each pull-up
     * adds one, giving 1, 2, 3 after two pull-ups.
     */
    int page;

    @Override
    public CharSequence getTitle() {
        return "益智休闲";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {

        // getLoadingLayoutProxy(true, false) targets only the top loading layout and (false, true)
        // only the bottom one, so pull-down and pull-up show different labels.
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
                KpyxBean.AppInfo app = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", app.softId);
                startActivity(intent);
            }
        });
    }


    @Override
    public void initData() {
        // 组装参数
        TreeMap<String, String> params = new TreeMap<>();
        // Both branches use a fixed page size of 7. When an adapter exists and the mode is neither
        // pull direction, params stay empty.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        }
            // catalogid is placed in the query string, which ends in & before params are handed to
            // NetUtils.
            int catalogid=306;
        NetUtils.requestData("http://api.example/gameboxttsf/getInfo?CatalogID="+catalogid+"&", params, this);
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
        // The adapter is created only once. Until then, a null parse result shows the fail view
        // and an empty list shows the empty view, and the next request starts again from page 1.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // 给ListView设置适配器
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else if (datas != null && !datas.isEmpty()) {
            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                appListAdapter.getDatas().clear();
            }
            // Items are added to the adapter's own list, and notifyDataSetChanged redraws the
            // ListView from it.
            appListAdapter.getDatas().addAll(datas);
            appListAdapter.notifyDataSetChanged();
            // 关闭刷新事件
            pullToRefreshView.onRefreshComplete();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        } else {
            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
    }
}
