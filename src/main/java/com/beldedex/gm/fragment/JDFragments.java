/*
 * Lists the 经典回合 category as a pull-to-refresh list fetched from the remote endpoint by a fixed
 * CatalogID, seven rows per page, with no search, download or scan widgets. initView sets up the
 * list and its two loading layouts, initListener routes both pull directions to initData and row
 * clicks to AppDetailActivity, and onRequestFinish shows state views on the first load or replaces
 * or extends the adapter's rows afterwards. The page field and whether appListAdapter is null
 * carry the paging state between requests; rows are shown as received, with no filtering by
 * Address.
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

/**
 * 经典
 */
public class JDFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Null until a reply with rows arrives; until then each request is a first load of page 1.
     */
    private AppListAdapter appListAdapter;
    /**
     * Page most recently loaded: 1 after a first load or pull-down, plus one per pull-up that
     * returns rows.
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
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // Lets the list be pulled from either end; the direction is read back through
        // getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }
    /**
     * Gives the header (proxy true, false) pull-down refresh texts and the footer (proxy false,
     * true) pull-up load-more texts.
     */
    private void initHeaderViewAndFooterView() {
        boolean includeStart = true;
        boolean includeEnd = false;
        headerView = pullToRefreshView
                .getLoadingLayoutProxy(includeStart, includeEnd);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        includeStart = false;
        includeEnd = true;
        footerView = pullToRefreshView
                .getLoadingLayoutProxy(includeStart, includeEnd);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }


    @Override
    public void initListener() {
        pullToRefreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        initData();
                    }
                });

        pullToRefreshView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Resolves the clicked row through the adapter view; only its softId goes
                        // on to the detail screen.
                        KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) adapterView.getItemAtPosition(position);

                        Intent intent = new Intent(context, AppDetailActivity.class);
                        intent.putExtra("softId", appInfo.softId);
                        startActivity(intent);
                    }
                });
    }
    @Override
    public void initData() {
        TreeMap<String,String> params = new TreeMap<>();
        // Example: the first request sends page 1 and pagesize 7, each pull-up adds one to page,
        // and a pull-down resets it to 1; with an adapter and neither mode, no paging parameters
        // are sent.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }
        else if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
            page++;
            int pagersize = 7;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }
        // The reply returns to this fragment through onRequestFinish.
        NetUtils.requestData("http://c.server.example/gameboxttsf/getInfo?CatalogID=201&",params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {
        // Parsing failure or a missing data field leaves datas null, shown as the fail view on a
        // first load.
        KpyxBean kpyxBeank= JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if(kpyxBeank!=null){
            datas = kpyxBeank.data;
        }
        if(appListAdapter == null){
            if(datas == null){
                stateLayout.showFailView();
            }else if(datas.isEmpty()){
                stateLayout.showEmptyView();
            }else{
                // Every row of the first reply is shown as received.
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }else if(datas == null||datas.isEmpty()){
            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }else{
            // Later null or empty replies keep the rows, step a pull-up's page back and stop the
            // indicator; otherwise a pull-down swaps in the new
            // rows and a pull-up appends them, after which the indicator is stopped.
            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                appListAdapter.getDatas().clear();
            }
            appListAdapter.getDatas().addAll(datas);
            appListAdapter.notifyDataSetChanged();
            pullToRefreshView.onRefreshComplete();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        }
    }
}
