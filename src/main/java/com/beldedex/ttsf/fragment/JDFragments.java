/*
 * Shows a paged, pull-to-refresh list of KpyxBean.AppInfo entries from a fixed endpoint, and a row
 * tap opens AppDetailActivity with that row's softId. initView must run before initListener, since
 * both use pullToRefreshView. initData picks the page from the adapter state and the pull
 * direction, and onRequestFinish either builds the adapter from the first non-empty response or
 * merges later pages into it. Every returned entry is shown, with no filtering by Address.
 */
package com.beldedex.ttsf.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.ttsf.AppDetailActivity;
import com.beldedex.ttsf.R;
import com.beldedex.ttsf.adapter.AppListAdapter;
import com.beldedex.ttsf.bean.KpyxBean;
import com.beldedex.ttsf.utils.JsonUtil;
import com.beldedex.ttsf.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JDFragments extends BaseFragments {

    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Null until the first non-empty response, and used by initData and onRequestFinish as the
     * first-load signal.
     */
    private AppListAdapter appListAdapter;
    /**
     * Last requested page: 1 after a first load or pull-down, then 2, 3 and so on with each
     * pull-up.
     */
    int page;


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
        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        // BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);//两头都刷,能刷新能加载
        // Runs after findView because the loading-layout proxies come from pullToRefreshView.
        initHeaderViewAndFooterView();
    }


    private void initHeaderViewAndFooterView() {
        // 下拉刷新
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);//对上部下拉视图进行设置
        headerView.setPullLabel("下拉以刷新");//用来设置在下拉控件显示的文本
        headerView.setReleaseLabel("松开以刷新");//用来设置在下拉控件显示的文本
        headerView.setRefreshingLabel("正在刷新...");//用来设置在下拉控件显示的文本

        // 上拉加载更多
        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);//对下部上拉视图进行设置
        footerView.setPullLabel("上拉以加载更多");//用来设置在上拉控件显示的文本
        footerView.setReleaseLabel("松开以加载更多");//用来设置在上拉控件显示的文本
        footerView.setRefreshingLabel("正在加载更多...");//用来设置在上拉控件显示的文本
    }

    @Override
    public void initListener() {
        //刷新监听(上拉下拉都有)
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes every row from the adapter is a KpyxBean.AppInfo; only softId is passed
                // on.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);

                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // The TreeMap iterates keys in sorted order, "page" before "pagesize".
        TreeMap<String, String> params = new TreeMap<String, String>();//模拟url?后面的数据
        // Without an adapter, page 1 is sent even on a pull-up.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {//第一次进入或者刷新时当前页为第一页
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {//加载时候
            page++;//修改页数
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // The fragment passes itself as the third argument; onRequestFinish is its override that
        // takes JSON text.
        NetUtils.requestData("http://content.example/gameboxttsf/getInfo?CatalogID=201&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // A null bean leaves datas null, which shows the fail view on a first load and changes
        // nothing later.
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
        // On a first load, a null or empty result keeps appListAdapter null, so the next initData
        // again asks for page 1.
        if (appListAdapter == null) {
            if (datas == null) {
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
            // Later responses that are null or empty leave the rows as they were.
            if (datas != null && !datas.isEmpty()) {
                //加载和刷新的而小区别
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // A pull-down swaps in fresh page-1 rows, while a pull-up appends. For
                    // example, 7 rows plus a next page of 7 gives 14.
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Ends the loading indicator for the pull that triggered this load.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }
}
