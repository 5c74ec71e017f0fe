/*
 * Shows a paged app ranking list with pull-down refresh and pull-up load-more. initData picks the
 * page and sends seven rows per request, with this fragment as the callback. It asks for page 1 on
 * a first load, a pull-down or a broadcast refresh, and for the next page on a pull-up.
 * onRequestFinish parses the reply into KpyxBean, drops entries without a usable address, and then
 * either builds the adapter or replaces or appends its rows. The page field links the two calls: a
 * reply is cleared-and-replaced when page is 1, and page is rolled back after an empty pull-up.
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
import com.beldedex.youxun.bean.Keys;
import com.beldedex.youxun.bean.KpyxBean;
import com.beldedex.youxun.utils.JsonUtil;
import com.beldedex.youxun.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class BTFragments extends BaseFragments {

    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    LinearLayout linearLayout ;
    /**
     * Page of the latest request, counted from 1.
     */
    int page  ;

    @Override
    public CharSequence getTitle() {
        return "热门排行";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        // The fail view is shown only when the first load gets no parseable data.
        linearLayout = (LinearLayout) findView(R.id.failView);
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH); // 上拉加载、下拉刷新
        // 初始化头部view和尾部view
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // 参数1. 是否包含头部，参数2. 是否包含尾部
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        // Footer labels appear while pulling up to load the next page.
        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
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
                        // Both pull directions land here; initData reads the current mode to
                        // choose between page 1 and the next page.
                        initData();
                    }
                });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's AppInfo supplies the softId that AppDetailActivity receives
                // under Keys.SOFTID.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra(Keys.SOFTID, appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // 判断当前执行的操作是下拉刷新还是上拉加载更多
        int pagersize;
        // The adapter stays null until the first non-empty reply, so every request before that
        // asks for page 1.
        if (appListAdapter == null
                || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reload = false;
            page = 1;
            pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // The page is advanced before the result arrives; a failed or empty load gives it back
            // in onRequestFinish.
            page++;
            pagersize = 7;
            // With page at 2, a pull-up sends page=3 and pagesize=7.
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }

        NetUtils.requestData("http://c.xiazaicc.com/gameboxttsf/hotData?", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        System.out.println(json);
        // A null bean leaves datas null, which is handled below like a failed request.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (null != kpyxBeank) {
            datas = kpyxBeank.data;
        }
        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        // On the first load, a null reply swaps the list for the retry view, an empty one shows
        // the empty state, and rows build the adapter.
        if (appListAdapter == null) {
            if (datas == null) {
                pullToRefreshView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                // Tapping the retry view runs initData again; because the adapter is still null,
                // it asks for page 1.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                        pullToRefreshView.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                    }

                });
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                // Filtering runs before the adapter takes the list, so the removed rows are not
                // drawn.
                KpyxBean.dropEntriesWithoutAddress(datas);
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // The header's last-updated label is stamped only after a load that brought rows.
                headerView.setLastUpdatedLabel(DateFormat.format(
                        "yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            // 添加数据到之前的集合
            if (datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // A broadcast refresh also resets page to 1, so it replaces the rows the same way.
                if (page == 1) {
                    appListAdapter.getDatas().clear(); // 清空集合，因为是下拉刷新，如果集合中有数据，会有重复数据
                }
                appListAdapter.getDatas().addAll(datas); // 添加全
                appListAdapter.notifyDataSetChanged();
                // Ends the pull animation in the append case; the no-rows case was ended above.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format(
                        "yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Local broadcasts stay within this app's process.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // A local broadcast with the extra "data" equal to "refresh" reloads page 1 of the list.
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
        // The receiver is registered here and unregistered in onDestroyView.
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
