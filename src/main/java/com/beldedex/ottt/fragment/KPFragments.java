/*
 * Shows a paged list of apps in a pull-to-refresh list view, fetched through NetUtils, with the
 * JSON answer arriving in onRequestFinish. initView has to run first, because initListener and
 * initData use the list view and the header and footer proxies it creates. initData asks for page
 * 1 when no adapter exists, the user pulled from the top or a local "refresh" broadcast came, and
 * for the next page when the user pulled from the bottom. onRequestFinish uses the first answer to
 * pick the screen state and build the adapter after filtering entries by Address. Later answers
 * are filtered the same way and merged into the adapter's list.
 */
package com.beldedex.ottt.fragment;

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

public class KPFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Most recent page number requested. It restarts at 1 on a fresh load and goes up by one with
     * each pull from the bottom, and back by one when that pull brings no rows.
     */
    int page;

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
        // BOTH allows reloading from the top and paging from the bottom; the two are told apart in
        // initData.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // (true,false) targets only the header layout and (false,true) only the footer, so the
        // labels below apply to one end each.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true,false);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        footerView = pullToRefreshView.getLoadingLayoutProxy(false,true);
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
                // Looks the row up through the parent AdapterView and opens the detail activity
                // with that row's softId.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);

                intent.putExtra("softId",appInfo.softId);

                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String,String> params = new TreeMap<>();

        // With no adapter yet, or on a pull from the top, the request restarts at page=1,
        // pagesize=7, whatever page was reached before. With an adapter and any other mode, no
        // paging parameters are sent.
        if(appListAdapter==null||reload||pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
            reload = false;
            page = 1;
            int pagersize = 7;

            params.put("page",page+"");
            params.put("pagesize",""+pagersize);
        }else if(pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_END){
            // On a pull from the bottom the next page is requested; for example, page 4 follows 3.
            // The counter moves before the answer comes back.
            page++;
            int pagersize = 7;

            params.put("page",page+"");
            params.put("pagesize",""+pagersize);
        }

        NetUtils.requestData("http://api.example/gameboxttsf/bestData?",params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onRequestFinish(String json) {
        // A null bean or null list means failure; an empty list means a valid answer with no apps.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas=null;
        if(kpyxBeank!=null){
            datas = kpyxBeank.data;
        }
        if(appListAdapter==null){
            if(datas==null){
                // The failure view is shown and the adapter stays null, so the next initData again
                // requests page 1.
                stateLayout.showFailView();
            }else{
                if(datas.isEmpty()){
                    stateLayout.showEmptyView();
                }else{
                    KpyxBean.dropEntriesWithoutAddress(datas);
                    stateLayout.showContentView();

                    // The adapter wraps the filtered list, which may be empty if every entry was
                    // dropped.
                    appListAdapter = new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);

                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                }
            }

        }else{
            if(datas!=null&&!datas.isEmpty()){
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Page 1, from a pull from the top or a refresh, replaces the rows and a pull from
                // the bottom appends; for example, 7 existing rows plus 7 new ones gives 14.
                if(page==1){
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();

                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }else if(page>1){
                page--;
            }
        }
        // Ends the pull, also when a later page comes back empty or fails.
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The receiver is registered each time onActivityCreated runs, and unregistered in
        // onDestroyView. Only a broadcast whose "data" extra equals "refresh" triggers a reload.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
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
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }

    private void refresh() {
        reload = true;
        initData();
    }
}
