/*
 * Shows a paged list of apps fetched from a server, seven per page, in a pull-to-refresh list
 * whose rows open an app detail screen by softId. initData picks the page from the refresh
 * direction and sends the request with this fragment as the callback target. onRequestFinish
 * parses the JSON into KpyxBean rows and either builds the adapter on the first successful reply
 * or replaces or extends the adapter's rows. The page counter and the reload flag are shared by
 * both methods: refresh sets reload before calling initData, and onRequestFinish reads and clears
 * it. While the view exists, a local broadcast whose data extra is "refresh" triggers that reload.
 */
package com.beldedex.duobao.fragment;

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

import com.beldedex.duobao.AppDetailActivity;
import com.beldedex.duobao.R;
import com.beldedex.duobao.adapter.AppListAdapter;
import com.beldedex.duobao.bean.KpyxBean;
import com.beldedex.duobao.utils.JsonUtil;
import com.beldedex.duobao.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView, footerView;
    private AppListAdapter appListAdapter;
    /**
     * Fail view shown in place of the list when the very first request yields no parsable data;
     * tapping it retries.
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
        linearLayout= (LinearLayout) findView(R.id.failView);
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }


    private void initHeaderViewAndFooterView() {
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
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    /**
     * 1-based page last requested. It is raised before a pull-up request and lowered again by
     * onRequestFinish when that request brings nothing.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();
        // Page 1 is requested on the first load (no adapter yet), on a broadcast refresh, or on a
        // pull-down. For example, after pages 1 to 3 were loaded, a pull-down resets page to 1 and
        // its reply replaces the list.
        if (null == appListAdapter || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        }
        // Params sit in a TreeMap, so they are ordered by key. This fragment is passed to NetUtils
        // as the target for the reply, which onRequestFinish parses.
        NetUtils.requestData("http://c.example/gameboxttsf/newData?", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // The flag is read and cleared first, so only the reply to the refresh request counts as a
        // reload, and later pulls go back to using the pull direction.
        boolean reloaded = reload;
        reload = false;
        System.out.println(json);
        // A reply that does not parse, or parses without a data list, leaves datas null and counts
        // as a failure.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // No adapter yet means this is the first load. Null data shows the fail view, an empty
        // list shows the empty state, and anything else builds the adapter.
        if (null == appListAdapter) {
            if (datas == null) {
                pullToRefreshView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                // A retry click calls initData again; because appListAdapter is still null, that
                // request is for page 1.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                        pullToRefreshView.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                    }
                });
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                // drop entries without a usable download address
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // The header's last-updated label is stamped only when rows actually arrive.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            // Later replies change the existing adapter's list in place, then notifyDataSetChanged
            // makes the ListView redraw.
            if ((null != datas) && (!datas.isEmpty())) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // A reload or a pull-down replaces the rows; a pull-up appends the new page after
                // them.
                if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else {
                // An empty or failed pull-up gives back the page it took. For example, page 4
                // drops back to 3, so the next pull-up asks for 4 again; a failed reload or
                // pull-down leaves page at 1.
                if (!reloaded && pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page--;
                }
                // onRefreshComplete is called on both paths, so the header or footer spinner stops
                // whether or not rows came.
                pullToRefreshView.onRefreshComplete();
            }
        }
    }

    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // The custom action is matched through LocalBroadcastManager, so only broadcasts sent
        // within this app's process reach the receiver.
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                // Other values of the data extra are ignored, and putting the literal first keeps
                // a missing extra from throwing.
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered before super.onDestroyView and the field is cleared, so a
        // second call skips unregistering.
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
        super.onDestroyView();
    }

    private void refresh() {
        // Setting the flag before initData is what sends initData down the page-1 branch;
        // onRequestFinish clears it when the reply arrives.
        reload = true;
        initData();
    }
}
