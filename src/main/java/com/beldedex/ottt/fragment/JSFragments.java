/*
 * Shows a paged list of apps in a pull-to-refresh list view; the pages come from a remote endpoint
 * through NetUtils, and the JSON answer is handed back to onRequestFinish. initView must run
 * before initListener and initData, because both use the list view and the header and footer
 * proxies that it sets up. initData uses whether an adapter exists yet and the current pull
 * direction to decide between asking for page 1 and asking for the next page. onRequestFinish
 * either builds the adapter from the first answer or merges later answers into it. A local
 * broadcast carrying "refresh" reloads page 1, and a tap on the failure view runs initData again.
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
import android.widget.LinearLayout;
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

public class JSFragments extends BaseFragments{
    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Last page number requested. It is reset to 1 on a fresh load and raised by one on each pull
     * from the bottom, which gives it back when no rows arrive, so it counts the pages fetched
     * since the last reset.
     */
    int page;

    /**
     * Failure view that is shown in place of the list when the first answer carries no data.
     * Tapping it retries the request.
     */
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
        linearLayout = (LinearLayout) findView(R.id.failView);
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH lets the user pull from the top to reload and from the bottom to fetch more;
        // initData tells the two apart with getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The two flags choose which loading layouts the proxy writes to: (true,false) is the
        // header only and (false,true) is the footer only, so each one keeps its own labels.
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
                // The item is read through the parent AdapterView, so the position is resolved
                // against the same adapter the list uses. softId is the only value passed to the
                // detail screen.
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

        // The first load (no adapter yet) or a pull from the top starts over. For example, after
        // pages 1 to 3 a pull down sends page=1, pagesize=7. With an adapter present and any mode
        // other than these two, params stays empty. A refresh starts over too.
        if(appListAdapter==null||reload||pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
            reload = false;
            page = 1;
            int pagersize = 7;

            params.put("page",page+"");
            params.put("pagesize",""+pagersize);
        }else if(pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_END){
            // A pull from the bottom asks for the following page; with page at 2 this sends
            // page=3. The counter moves before the answer arrives, and onRequestFinish moves it
            // back if that page comes back empty.
            page++;
            int pagersize = 7;

            params.put("page",page+"");
            params.put("pagesize",""+pagersize);
        }

        // The answer arrives in onRequestFinish, because this fragment is passed as the callback.
        NetUtils.requestData("http://api.example/gameboxttsf/newData?",params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onRequestFinish(String json) {
        System.out.println(json);
        // A bean or data list that is null counts as a failed request, while an empty list is a
        // valid answer with nothing in it.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas=null;

        if(kpyxBeank!=null){
            datas = kpyxBeank.data;
        }
        // No adapter means this is the first answer since the view was built, so the screen state
        // is chosen here; later answers only update the existing list.
        if(appListAdapter==null){
            if(datas==null){
                  // Swaps the list for the failure view. Its click handler reruns initData and
                  // swaps the views back before the answer arrives.
                  pullToRefreshView.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);


                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                        pullToRefreshView.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                    }
                });
            }else{
                if(datas.isEmpty()){
                    stateLayout.showEmptyView();
                }else{
                    KpyxBean.dropEntriesWithoutAddress(datas);

                    stateLayout.showContentView();

                    // The adapter is built over the filtered list, so it can be empty if every
                    // entry was removed.
                    appListAdapter = new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);

                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                }
            }

        }else{
            // A null or empty later page changes nothing, so the list keeps what it already shows.
            if(datas!=null&&!datas.isEmpty()){
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Page 1, from a pull from the top or a refresh, replaces the rows and a pull from
                // the bottom appends them; for example, 7 rows plus a next page of 7 gives 14.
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

        // A receiver is registered every time onActivityCreated runs, and unregistered in
        // onDestroyView. A broadcast whose "data" extra equals "refresh" reloads the list.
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
