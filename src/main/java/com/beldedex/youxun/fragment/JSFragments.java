/*
 * Shows a pull-to-refresh list of apps loaded seven per page. Pulling down restarts at page one,
 * and pulling up asks for the next page. initView must run before initListener and initData,
 * because both use the list view it looks up. initData builds the query from the shared page
 * counter and passes it to NetUtils with this fragment as the callback. onRequestFinish parses the
 * reply into KpyxBean, builds the adapter from the first non-empty reply, and afterwards replaces
 * or extends its rows. A local broadcast whose "data" extra equals "refresh" runs initData again.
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
import android.widget.LinearLayout;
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

public class JSFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    LinearLayout linearLayout;
    @Override
    public CharSequence getTitle() {
        return "人气搜索";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        // failView is a retry panel that this fragment shows itself in place of the list when the
        // first reply yields no data list, instead of using the shared state layout's fail view.
        linearLayout=(LinearLayout)findView(R.id.failView);
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH enables both the header and the footer gesture; initData and onRequestFinish later
        // read which one fired through getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }
    /**
     * 下拉刷新 加载更多 标示
     */
    private void initHeaderViewAndFooterView() {
        boolean pullFromStart = true;
        boolean pullFromEnd = false;
        // The proxy for (true, false) relabels only the header; the second proxy below relabels
        // only the footer, so pulling down and pulling up show different texts.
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
                // Refresh and load-more both arrive here and call the same initData, which tells
                // them apart by the current mode.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is the AppInfo held by the adapter, and its softId is the only
                // thing passed to the detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent =new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }
    /**
     * Last page requested: reset to 1 on a first load or a pull-down, and raised by one on each
     * pull-up.
     */
    int page;
    @Override
    public void initData() {
        TreeMap<String,String> params =new TreeMap<>();
        // Until an adapter exists there is nothing to append to, so any call starts from page 1
        // whatever gesture triggered it.
        if (appListAdapter==null||reload || pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
            reload = false;
            //下拉刷新
            page=1;
             int pagersize=7;
            params.put("page", ""+page);
            params.put("pagesize",""+ pagersize);

        }else if(pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_END){
            // Example: after the first load page is 1, and two pull-ups then send page=2 and
            // page=3, each with pagesize=7.
            page++;
            int pagersize=7;
            params.put("page", ""+page);
            params.put("pagesize",""+ pagersize);
            //上加载更多
        }


        NetUtils.requestData("http://api.example/games/newData?",params, JSFragments.this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {
        System.out.println(result);
        // datas stays null when the reply cannot be mapped to KpyxBean or carries no data list,
        // and that null case is what selects the retry panel below.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas =null;
        if (kpyxBeank != null) {
            datas=kpyxBeank.data;
        }

            if (appListAdapter==null) {
                if (datas==null){
                    pullToRefreshView.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    // A tap on the panel reissues the request and shows the list again before the
                    // reply arrives; if the reply fails again, the panel is shown once more.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                            pullToRefreshView.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.GONE);
                        }
                    });
                }else if(datas.isEmpty()){
                    stateLayout.showEmptyView();
                }else {
                    KpyxBean.dropEntriesWithoutAddress(datas);
                    stateLayout.showContentView();
                    // The adapter keeps this list as its data, and later replies change it through
                    // getDatas.
                    appListAdapter =new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);
                    // In Android's DateFormat, "kk" writes the hour of the day as 1 to 24.
                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
                }
            }else {
                // Once the list exists, a null or empty reply only stops the refresh animation and
                // leaves the rows as they are.
                if (datas==null||datas.isEmpty()){
                    // A pull-up that brings no rows gives its page back.
                    if (page > 1) {
                        page--;
                    }
                    pullToRefreshView.onRefreshComplete();
                }else {
                    // A pull-down replaces the rows with the fresh first page, while a pull-up
                    // keeps them and adds the new page at the end.
                    KpyxBean.dropEntriesWithoutAddress(datas);
                    if (page == 1) {
                        //下拉刷新
                        appListAdapter.getDatas().clear();
                    }
                    appListAdapter.getDatas().addAll(datas);
                    appListAdapter.notifyDataSetChanged();
                    // Every path in this branch ends the refresh so the header or footer leaves
                    // its refreshing state.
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
        // Only local broadcasts with this action reach the receiver, and it acts only when the
        // "data" extra is exactly "refresh".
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

        // The receiver is registered through the activity's LocalBroadcastManager once the
        // fragment's activity has been created.
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }

    private void refresh() {
        // Goes through initData, so the page sent follows the same adapter and mode test as a pull
        // gesture.
        reload = true;
        initData();

    }
}
