/*
 * Shows a pull-to-refresh list of apps from a ranked source, seven per page. Pulling down reloads
 * page one, and pulling up requests the next page. initView must run before initListener and
 * initData, which both use its list view. initData sends the page query through NetUtils with this
 * fragment as the callback. onRequestFinish parses the reply into KpyxBean; on the first usable
 * reply it drops rows without an address or whose address contains "pan", then builds the adapter.
 * Later replies replace or extend its rows. A local broadcast carrying "refresh" reruns initData.
 */
package com.beldedex.youxun.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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

public class KPFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    @Override
    public CharSequence getTitle() {
        return "评分推荐";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH enables the header and the footer gesture, and getCurrentMode later reports which
        // one is running.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }
    /**
     * 下拉刷新 加载更多 标示
     */
    private void initHeaderViewAndFooterView() {
        boolean pullFromStart = true;
        boolean pullFromEnd = false;
        // The (true, false) proxy changes only the header texts; the footer gets its own labels
        // from the second proxy.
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
                // Both gestures land here, and initData picks the page from the adapter state and
                // the current mode.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is the AppInfo object the adapter holds, and its softId identifies the
                // app for the detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent =new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }
    /**
     * Shared page counter: 1 after a first load or pull-down, then 2, 3 and so on with each
     * pull-up.
     */
    int page;
    @Override
    public void initData() {
        TreeMap<String,String> params =new TreeMap<>();
        // An absent adapter forces page 1, so the first request is a fresh load whatever mode the
        // view is in.
        if (appListAdapter==null||reload || pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
            reload = false;
            //下拉刷新
            page=1;
            int pagersize=7;
            params.put("page", ""+page);
            params.put("pagesize",""+ pagersize);

        }else if(pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_END){
            // Example: the first load sends page=1, and the next pull-up sends page=2, both with
            // pagesize=7.
            page++;

            int pagersize=7;

            params.put("page", ""+page);
            params.put("pagesize",""+ pagersize);
            //上加载更多
        }


        NetUtils.requestData("http://api.example/games/bestData?",params, KPFragments.this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {

        // datas is left null if the reply cannot be parsed into KpyxBean or has no data list.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas =null;
        if (kpyxBeank != null) {
            datas=kpyxBeank.data;
        }

        if (appListAdapter==null) {
            if (datas==null){
                // Only before any list exists does a null result show the fail view and an empty
                // list show the empty view.
                stateLayout.showFailView();
            }else if(datas.isEmpty()){
                stateLayout.showEmptyView();
            }else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                // The adapter keeps the filtered list as its data, and later pages are added to it
                // through getDatas.
                appListAdapter =new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // The "last updated" label is set only on the header, since only a pull-down or
                // first load starts from page 1.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
            }
        }else {
            // With a list already shown, a null or empty reply just stops the refresh animation.
            if (datas==null||datas.isEmpty()){
                // A pull-up that brings no rows gives its page back.
                if (page > 1) {
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            }else {
                // A pull-down swaps the rows for the fresh page 1, and a pull-up appends the new
                // page after the existing rows.
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (page == 1) {
                    //下拉刷新
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Refresh completion is signalled after the rows change so that the spinner stops
                // with the new data in place.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
            }
        }



    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Only this action is received, and the receiver reacts only when the "data" extra equals
        // "refresh".
        intentFilter.addAction("android.intent.action.CART_BROADCAST");

        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String msg = intent.getStringExtra("data");
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }
        };

        // Registered with the activity's LocalBroadcastManager once the activity exists, so only
        // in-app broadcasts can trigger a reload.
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }

    private void refresh() {
        // Reuses initData, so the page sent follows the same adapter and mode test as a pull
        // gesture.
        reload = true;
        initData();

    }

}
