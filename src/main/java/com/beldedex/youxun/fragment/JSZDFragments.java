/*
 * Shows a pull-to-refresh list of apps from a catalog whose id is fixed in the request address,
 * seven per page. Pulling down reloads page one, and pulling up fetches the next page. initView
 * must run first, since initListener and initData use the list view it finds. initData sends the
 * page query through NetUtils with this fragment as the callback. onRequestFinish builds the
 * adapter from the first usable reply and later replaces or extends its rows. Failures use the
 * shared state layout's fail view, and rows are shown without any address filtering.
 */
package com.beldedex.youxun.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.youxun.AppDetailActivity;
import com.beldedex.youxun.R;
import com.beldedex.youxun.adapter.AppListAdapter;
import com.beldedex.youxun.bean.KpyxBean;
import com.beldedex.youxun.utils.JsonUtil;
import com.beldedex.youxun.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSZDFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private AppListAdapter appListAdapter;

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
        // BOTH lets either gesture start a refresh, and which one did is read back in initData and
        // onRequestFinish.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }
    /**
     * 下拉刷新 加载更多 标示
     */
    private void initHeaderViewAndFooterView() {
        boolean pullFromStart = true;
        boolean pullFromEnd = false;
        headerView = pullToRefreshView.getLoadingLayoutProxy(pullFromStart, pullFromEnd);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        pullFromStart = false;
        pullFromEnd = true;
        footerView = pullToRefreshView.getLoadingLayoutProxy(pullFromStart, pullFromEnd);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }
    @Override
    public void initListener() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh and load-more share this call, and initData decides between them by the
                // current mode.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is the adapter's AppInfo, and only its softId is passed on to
                // the detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent =new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });

    }
    /**
     * Page last asked for: 1 after a first load or pull-down, and one higher after each pull-up.
     * For example, two pull-ups give 1, 2, 3.
     */
    int page;
    @Override
    public void initData() {
        TreeMap<String,String> params =new TreeMap<>();
        // While no adapter exists the request always asks for page 1, whatever gesture triggered
        // it.
        if (appListAdapter==null||pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
            //下拉刷新
            page=1;
            int pagersize=7;
            params.put("page", ""+page);
            params.put("pagesize",""+ pagersize);

        }else if(pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_END){
            page++;
            int pagersize=7;
            params.put("page", ""+page);
            params.put("pagesize",""+ pagersize);
            //上加载更多
        }

        // The catalog id is fixed in the base address, and only page and pagesize come from
        // params.
        NetUtils.requestData("http://api.example/games/getInfo?CatalogID=317&",params, JSZDFragments.this);

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {
        // datas remains null if parsing fails or the reply has no data list.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas =null;
        if (kpyxBeank != null) {
            datas=kpyxBeank.data;
        }

            if (appListAdapter==null) {
                if (datas==null){
                    // With no list shown yet, a null result shows the fail view and an empty list
                    // shows the empty view.
                    stateLayout.showFailView();
                }else if(datas.isEmpty()){
                    stateLayout.showEmptyView();
                }else {
                    stateLayout.showContentView();
                    // The adapter takes this list as its data source, and later pages reach it
                    // through getDatas.
                    appListAdapter =new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);
                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
                }
            }else {
                // After the first load, a null or empty reply only ends the refresh animation and
                // leaves the rows unchanged.
                if (datas==null||datas.isEmpty()){
                    // A pull-up that brings no rows gives its page back.
                    if (page > 1) {
                        page--;
                    }
                    pullToRefreshView.onRefreshComplete();
                }else {
                    // A pull-down clears the old rows first so that the new page 1 replaces them;
                    // a pull-up simply appends.
                    if (pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
                        //下拉刷新
                        appListAdapter.getDatas().clear();
                    }
                    appListAdapter.getDatas().addAll(datas);
                    appListAdapter.notifyDataSetChanged();
                    pullToRefreshView.onRefreshComplete();
                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
                }
            }




    }
}
