/*
 * Shows a paged hot list of apps in a pull-to-refresh list that can be pulled from either end.
 * initData builds the page and pagesize parameters from the pull direction and passes them, with
 * this fragment as the callback, to NetUtils.requestData. onRequestFinish parses the reply into
 * KpyxBean, drops entries without a usable Address, and then builds the adapter, replaces its rows
 * or appends to them. The two methods share the page counter and the reload flag; reload is set by
 * a local refresh broadcast and forces a page-1 reload. Tapping a row opens AppDetailActivity with
 * that row's softId.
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
import android.widget.LinearLayout;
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

public class BTFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView, footerView;
    private AppListAdapter appListAdapter;
    /**
     * Last page number requested. It is reset to 1 on the first load, a forced reload or a
     * pull-down, raised by one on a pull-up, and lowered again when a pull-up brings nothing.
     */
    int page;
    /**
     * Shown in place of the list when the first reply yields no data list; tapping it retries the
     * request.
     */
    LinearLayout linearLayout;
    private BroadcastReceiver mItemViewListClickReceiver;
    /**
     * Set only by refresh(). onRequestFinish clears it, so it affects just the next reply.
     */
    private boolean reload;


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
        linearLayout= (LinearLayout) findView(R.id.failView);
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // Mode BOTH enables both pull-down refresh and pull-up paging; getCurrentMode later tells
        // initData and onRequestFinish which of the two is running.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();

    }

    private void initHeaderViewAndFooterView() {
        // The (true, false) proxy targets only the top indicator and the (false, true) proxy only
        // the bottom one, so each end gets its own labels.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }

    @Override
    public void initListener() {

        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions arrive here; initData tells them apart with getCurrentMode.
                initData();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reading the item through the list instead of indexing the data accounts for any
                // header rows the list adds. The cast assumes the adapter's items are
                // KpyxBean.AppInfo.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent=new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId",appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {

        // TreeMap keeps the parameters ordered by key, so page comes before pagesize.
        TreeMap<String, String> params = new TreeMap<>();
        // The first load, a forced reload and a pull-down all ask for page 1. For example, after
        // two pull-ups page is 3, and a pull-down resets it to 1.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page=1;
            int pagersize=7;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page ++;
            int pagersize=7;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }

        NetUtils.requestData("http://api.gamebox.example/gameboxttsf/hotData?", params, this);

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onRequestFinish(String json) {

        System.out.println(json);
        // reload is copied before it is cleared, so the branches below still treat this reply as a
        // forced reload, while later pulls go back to using the pull mode.
        boolean reloaded = reload;
        reload = false;
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }

        // With no adapter yet, a reply that yields no data list switches to the retry view, an
        // empty list shows the empty state, and any other list is filtered and becomes the
        // adapter.
        if (appListAdapter == null) {
            if (datas == null) {
                pullToRefreshView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                // The retry runs with the adapter still null, so initData asks for page 1 again.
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
                // Filtering can leave the list empty; the adapter is still built from whatever
                // remains.
                KpyxBean.dropEntriesWithoutAddress(datas);
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);

                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
            }
        } else {
            // An empty or failed pull-up only ends the refresh spinner and steps page back, since
            // nothing was added.
            if (datas == null || datas.isEmpty()) {
                // For example, a pull-up raises page from 2 to 3, and an empty reply sets it back
                // to 2, so the next pull-up asks for 3 again. After a forced reload or a
                // pull-down, page stays at 1.
                if (!reloaded && pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            } else {
                // A pull-down replaces the current rows; a pull-up appends. Rows from later pages
                // get the Address filtering of the first load.
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }

                appListAdapter.getDatas().addAll(datas);
                // The rows changed in place, so the adapter is told to redraw before the spinner
                // is hidden.
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
            }


        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter mIntentFilter = new IntentFilter();
        // A local broadcast carrying data "refresh" reloads the list. The receiver is
        // unregistered in onDestroyView.
        mIntentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a "data" extra equal to "refresh" triggers a reload; a missing extra does
                // not, because the constant is the receiver of equals.
                String msg = intent.getStringExtra("data");
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mItemViewListClickReceiver, mIntentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check skips unregistering when no receiver is held, and clearing the field
        // keeps a later call from unregistering the same receiver again.
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
    }

    private void refresh() {
        // reload makes initData ask for page 1 whatever the pull mode, and makes onRequestFinish
        // replace the rows rather than append.
        reload = true;
        initData();
    }
}
