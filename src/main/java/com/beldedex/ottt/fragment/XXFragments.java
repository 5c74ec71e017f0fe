/*
 * Shows one catalog category as a paged, pull-to-refresh list of apps, and opens a detail screen
 * when an entry is tapped. initView finds the list and labels its pull-down header and pull-up
 * footer, and initListener routes both refresh gestures and item taps. initData sends a page
 * request through NetUtils, passing this fragment as the receiver. onRequestFinish turns the JSON
 * reply into a KpyxBean and either builds the adapter on the first success or replaces or extends
 * its rows. The page counter, and whether the adapter exists yet, are the state shared between
 * request and reply.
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

public class XXFragments extends BaseFragments{
    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;

    /**
     * These are loading-layout proxies, one for the start edge only and one for the end edge only.
     * headerView also gets the last-updated label after each successful load.
     */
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
        // Mode.BOTH allows pulling from either edge. getCurrentMode then tells initData and
        // onRequestFinish whether a refresh or a next page was asked for.
        pullToRefreshView = ((PullToRefreshListView) findView(R.id.pull_to_refresh_listview));

        //设置刷新模式
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        //初始化刷新头和刷新脚
        initHeaderViewAndFooterView();
    }

    /**
     * 初始化刷新头和刷新脚
     */
    private void initHeaderViewAndFooterView() {

        boolean includeStart = true;
        boolean includeEnd  = false;
        headerView = pullToRefreshView.getLoadingLayoutProxy(includeStart,includeEnd);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        includeStart = false;
        includeEnd  = true;
        footerView = pullToRefreshView.getLoadingLayoutProxy(includeStart,includeEnd);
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
                // Reading the row through parent resolves position against the list's own adapter,
                // so header rows added by the list do not shift the index.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId",appInfo.softId);
                startActivity(intent);
            }
        });
    }
    /**
     * Holds the last page number sent; a pull-up that brings no rows gives its page back. Example:
     * the first load sends 1, two pull-ups send 2 then 3, and a pull-down sends 1 again.
     */
    int page;
    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();

        // While no adapter exists, the request is always for the first page, whatever the mode.
        // Every page asks for 7 items.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page ++ ;
            int pagersize = 7;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }
        NetUtils.requestData("http://catalog.example/gameboxttsf/getInfo?CatalogID=310&",params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // A reply that does not parse and a reply without a data list both leave datas null.
        KpyxBean kpyxBean = JsonUtil.json2Bean(json,KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBean != null) {
             datas = kpyxBean.data;
        }

        if (appListAdapter == null) {
            // Until an adapter exists, null means failure and an empty list means nothing to show.
            // Neither case sets the adapter, so the next initData asks for page 1 again.
            if(datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
            }
        } else {
            // An empty or failed later load leaves the current rows untouched, and ends the pull.
            if(datas == null || datas.isEmpty()) {
                if (page > 1) page--;
                pullToRefreshView.onRefreshComplete();
                return;
            }

            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                // A pull-down replaces the rows with the new page 1, while a pull-up skips this
                // and appends.
                appListAdapter.getDatas().clear();
            }

            appListAdapter.getDatas().addAll(datas);
            appListAdapter.notifyDataSetChanged();
            // Ends the spinning state that the pull started.
            pullToRefreshView.onRefreshComplete();

            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        }

    }
}
