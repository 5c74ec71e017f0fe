/*
 * Shows a pull-to-refresh list of apps from one catalogue, seven per page, with no toolbar.
 * initView and initListener connect both pull directions and item taps, and initData asks for page
 * 1 or the next page. onRequestFinish builds the adapter on the first useful response, then
 * replaces or extends its data on later ones. The adapter's nullness and the list's current mode
 * together decide which path is taken.
 */
package com.beldedex.ottt.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.ottt.AppDetailActivity;
import com.beldedex.ottt.R;
import com.beldedex.ottt.adapter.AppListAdapter;
import com.beldedex.ottt.bean.KpyxBean;
import com.beldedex.ottt.utils.JsonUtil;
import com.beldedex.ottt.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JDFragments extends BaseFragments {


    private ILoadingLayout headerView; // 下拉刷新的头部
    private ILoadingLayout footerView;
    private PullToRefreshListView pullToRefreshView;
    /**
     * Remains null until a first response has entries, which marks the first load in both initData
     * and onRequestFinish.
     */
    private AppListAdapter appListAdapter;


    @Override
    public CharSequence getTitle() {
        return "经典回合";
    }


    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // The pull direction is read later through getCurrentMode to choose between reloading and
        // loading the next page.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);//上下拉两个功能都开通
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // (true, false) changes only the top loading layout and (false, true) only the bottom one.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");// 刚下拉时，显示的提示
        headerView.setReleaseLabel("松开以刷新");// 下拉到一定距离时，显示的提示
        headerView.setRefreshingLabel("正在刷新...");
        // footer
        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉以加载更多");// 刚上拉时，显示的提示
        footerView.setReleaseLabel("松开以加载更多");// 上拉到一定距离时，显示的提示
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
                // Each row is an AppInfo, and its softId goes to the detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    /**
     * Page counter: 1 on a first load or a pull-down, plus one on each pull-up, so a first load
     * and then two pulls up ask for pages 1, 2 and 3. A pull-up that brings no rows gives its page
     * back.
     */
    int page;

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Page 1 is used whenever no adapter exists yet, whatever the mode.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {//上拉加载更多
            page += 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // This request selects by catalogue rather than by root, and its response is handled in
        // onRequestFinish.
        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=201&", params, this);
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
        // First load: no entries are filtered out here, so every parsed entry is shown.
        if (appListAdapter == null) {
            if (datas == null) {//请求失败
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
            // Later responses with no entries leave the list unchanged.
            if (datas == null || datas.isEmpty()) {
                if (page > 1) page--;
            } else {

                // A pull-down empties the list before adding the new page; a pull-up adds to the
                // end.
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // 刷新
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
        // Ends the pull, also when a later page comes back empty or fails.
        pullToRefreshView.onRefreshComplete();
    }
}
