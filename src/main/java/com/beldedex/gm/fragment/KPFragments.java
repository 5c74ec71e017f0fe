/*
 * Lists recommended apps in pages of seven, reloading from page 1 on a pull-down and appending the
 * next page on a pull-up. initData picks the page, and onRequestFinish parses the JSON string it
 * receives into KpyxBean rows, which it either wraps in a new adapter or merges into the existing
 * one. Two fields are shared between those methods: page, and the reload flag that refresh sets. A
 * local broadcast whose data extra is "refresh" triggers refresh. The receiver exists from
 * onActivityCreated until onDestroyView.
 */
package com.beldedex.gm.fragment;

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

public class KPFragments extends BaseFragments {

    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    // 头部和底部的view对象
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Holds the last page requested. It is reset or advanced in initData and handed back in
     * onRequestFinish when a later page comes back empty.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private BroadcastReceiver mItemViewListClickReceiver;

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
        // 获取ListView对象

        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH turns on pull-down and pull-up. The current mode is what initData and
        // onRequestFinish inspect.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initHeaderViewAndFooterView();
    }


    //初始化头布局和底布局，下拉刷新和上拉加载

    private void initHeaderViewAndFooterView() {

        // 初始化头布局对象

        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);

        headerView.setPullLabel("下拉以刷新");// 下拉刷新

        headerView.setReleaseLabel("松开以刷新");// 松开刷新

        headerView.setRefreshingLabel("正在刷新...");// 正在刷新中



        // 初始化底布局对象
        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉以加载更多");// 上拉加载

        footerView.setReleaseLabel("松开以加载更多");// 松开加载

        footerView.setRefreshingLabel("正在加载更多...");// 正在加载中


    }

    @Override
    public void initListener() {
        // 刷新和加载更多时重新请求数据
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();

            }
        });

        //  条目的点击事件
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is fetched through the parent, whose adapter maps the clicked position,
                // including any rows the pull-to-refresh view places above the data.
                KpyxBean.AppInfo appinfo= (KpyxBean.AppInfo) parent.getItemAtPosition(position);

                Intent intent = new Intent(context, AppDetailActivity.class);
                //跳转界面传个softId值
                intent.putExtra("softId",appinfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();
        int pagersize = 7;
        // Page 1 is requested when no adapter exists, when refresh has set reload, or on a
        // pull-down. Example: with pages 1 and 2 shown, a broadcast refresh asks for page 1 even
        // if the last gesture was a pull-up.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {


            page = 1;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else {
            //如果滑动到来底部页数page++
            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                page++;
                params.put("page", "" + page);
                params.put("pagesize", "" + pagersize);
            }
        }
        //获取列表数据
        NetUtils.requestData("http://c.appstore.example/gameboxttsf/bestData?", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // reload is read and cleared before anything else, so it affects only this response and
        // not the next pull-up.
        boolean reloaded = reload;
        reload = false;
        // A null bean or null data list leaves datas null, which is treated as a failure. An empty
        // list is treated as no results.
        final KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        if (appListAdapter == null) {
            if (datas == null) {
                // Neither the failure view nor the empty view creates an adapter, so the next
                // initData still asks for page 1.
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                // Filtering comes after the empty check, so the choice of the empty view rests on
                // the unfiltered count.
                KpyxBean.dropEntriesWithoutAddress(datas);

                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                // 给ListView设置数据
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            if(datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // A broadcast refresh can arrive while the mode still reads PULL_FROM_END from an
                // earlier pull-up, so reloaded also triggers the clear.
                if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // 下拉刷新时先清空旧数据
                    appListAdapter.getDatas().clear();
                }
                // New rows are added to the adapter's own list, and notifyDataSetChanged then
                // redraws the list.
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();


                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else if (page > 1) {
                // A pull-up that brings no rows gives its page back.
                page--;
            }
            // This stops the spinner for every response after the first load, whether or not rows
            // came back.
            pullToRefreshView.onRefreshComplete();
        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Senders must use LocalBroadcastManager with this action and a data extra of "refresh".
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                // Putting the literal first keeps a missing extra from throwing.
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed before the view goes, so a broadcast cannot call initData on
        // destroyed views. Nulling the field makes a repeat call do nothing.
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
        super.onDestroyView();
    }

    private void refresh() {
        reload = true;
        initData();
    }


}
