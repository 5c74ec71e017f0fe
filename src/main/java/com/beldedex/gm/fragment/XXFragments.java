/*
 * Shows a pull-to-refresh list of apps fetched seven at a time from the CatalogID=310 endpoint,
 * and opens a detail screen for a tapped entry. initView must run before initListener and
 * initData, because both use the list view and header proxy it sets up. initData picks the page
 * from the adapter state and the pull direction, then sends the request with this fragment as the
 * callback. onRequestFinish either builds the adapter from the first response or merges later
 * pages into it. The page counter and the adapter are the state shared between request and
 * response.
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

public class XXFragments extends BaseFragments {


    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private AppListAdapter appListAdapter;
    /**
     * Last page requested. It is reset to 1 on the first load or a pull-down and raised by one on
     * each pull-up, so two pull-ups after the first load ask for page 3.
     */
    int page;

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
        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        // BOTH enables pull-down and pull-up, and the current mode later tells initData and
        // onRequestFinish which gesture started a load.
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
                // The tapped row's item is cast to AppInfo, and only its softId is handed to the
                // detail screen.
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
        // A missing adapter means nothing has loaded yet, so that case is treated like a
        // pull-down. If an adapter exists and the mode is neither pull direction, neither branch
        // runs and the request is sent with no page or pagesize.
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
        NetUtils.requestData("http://api.example/gameboxttsf/getInfo?CatalogID=310&", params, this);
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
        // The first response decides the state view. Null data, from a failed parse or a missing
        // data field, shows the fail view, and an empty list shows the empty view. Otherwise the
        // received list becomes the adapter's backing list.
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
            // A pull-down replaces the items with the new page 1, while a pull-up appends, so the
            // adapter's list grows by up to seven per page.
            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                appListAdapter.getDatas().clear();
            }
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
