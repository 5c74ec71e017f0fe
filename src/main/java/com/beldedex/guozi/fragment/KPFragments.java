/*
 * Shows a paged pull-to-refresh list of app entries from its own endpoint, filtering entries by
 * Address on every load, and opens a detail screen on tap. Both pull directions and a local
 * "refresh" broadcast call initData, which picks the page from the adapter state, a refresh and
 * the pull mode before requesting. onRequestFinish creates the adapter from the first usable reply, or shows the
 * state layout's fail or empty view, and later clears or extends the adapter's list. The adapter's
 * nullness and the page counter are the state shared between the request side and the reply side.
 */
package com.beldedex.guozi.fragment;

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

import com.beldedex.guozi.AppDetailActivity;
import com.beldedex.guozi.R;
import com.beldedex.guozi.adapter.AppListAdapter;
import com.beldedex.guozi.bean.KpyxBean;
import com.beldedex.guozi.utils.JsonUtil;
import com.beldedex.guozi.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class KPFragments extends BaseFragments {
    /**
     * Null until a first reply with entries arrives; initData and onRequestFinish branch on it.
     */
    private AppListAdapter appListAdapter;

    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;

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
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        // Called after setMode(BOTH) so both the header and footer loading layouts exist to be
        // labelled.
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // Header proxy, labelled for pulling down to reload.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        // Footer proxy, labelled for pulling up to load the next page.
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
                // The clicked row's entry, taken through the list view so that the row position
                // maps onto the right entry.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    /**
     * Page counter shared between requests; each pull-up adds one to it.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // A pull-down or first load asks for page 1 with 7 entries; a pull-up asks for the next
        // page, e.g. page 4 after pages 1 to 3. Any other case sends no paging parameters.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // The result comes back through this fragment's onRequestFinish.
        NetUtils.requestData("http://api.example/gameboxttsf/bestData?", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        boolean reloaded = reload;
        reload = false;
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        if (appListAdapter == null) {
            if (datas == null) {
                // A missing or unparsable first reply switches the state layout to its fail view.
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                // Built from the filtered list; entries appended later in the else branch pass
                // through the same filters.
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            if (datas == null || datas.isEmpty()) {
                // A pull-up that brings no rows gives its page back.
                if (page > 1) {
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            } else {
                // Clears only on a pull-down or a refresh, so a pull-up keeps earlier pages and adds the new
                // one below.
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                // Updates the header's last-updated time after each merged page.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reload the list when a "refresh" broadcast arrives
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter deriveFilter = new IntentFilter();
        deriveFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String msg = intent.getStringExtra("data");
                // The constant is compared first, so a broadcast without the data extra is ignored
                // instead of throwing.
                if ("refresh".equals(msg))
                {
                    refresh();
                }
            }
        };
        // Only broadcasts sent through this local manager with the same action reach the receiver.
        mLocalBroadcastManager.registerReceiver(mItemViewListClickReceiver, deriveFilter);
    }

    @Override
    public void onDestroyView() {
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Reloads by the same route as a pull, asking for page 1 whatever the current pull mode.
     */
    private void refresh()
    {
        reload = true;
        initData();
    }
}
