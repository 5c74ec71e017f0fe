/*
 * Shows a pull-to-refresh list of app entries for one fixed catalog, seven per page, and opens the
 * detail screen when an entry is tapped. initView finds the list and sets the header and footer
 * texts. initListener sends every pull to initData and item taps to AppDetailActivity with the
 * entry's softId. initData sets the page from the pull direction, and onRequestFinish turns the
 * JSON into KpyxBean rows. The adapter also serves as the first-load flag: while it is null,
 * requests use page 1 and results go through the state layout.
 */
package com.beldedex.douyou.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.douyou.AppDetailActivity;
import com.beldedex.douyou.R;
import com.beldedex.douyou.adapter.AppListAdapter;
import com.beldedex.douyou.bean.KpyxBean;
import com.beldedex.douyou.utils.JsonUtil;
import com.beldedex.douyou.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSZDFragments extends BaseFragments { private AppListAdapter appListAdapter;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private PullToRefreshListView pullToRefreshView;
    /**
     * Page last loaded: 1 after a top pull or before any list exists, plus one for each bottom
     * pull that returns items.
     */
    int page;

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
        // BOTH enables top pulls for reloading and bottom pulls for paging; getCurrentMode later
        // reports which one fired.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    /**
     * 初始化头部和尾部刷新view
     */
    private void initHeaderViewAndFooterView() {
        // The header proxy (true, false) and the footer proxy (false, true) get separate pull,
        // release and refreshing texts.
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
                // Casts the adapter item to KpyxBean.AppInfo and forwards only its softId to the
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
        TreeMap<String, String> params = new TreeMap<>();
        // A null adapter forces page 1 whatever the mode, which covers the first call made before
        // any pull.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // Next page for load-more; the counter is raised before the request goes out.
            page++;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        }

        // The catalog id is fixed in the base address, so only page and pagesize change between
        // calls.
        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=317&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json,KpyxBean.class);

        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // On first load, a null list (no parsed bean or no data) shows the fail view and an empty
        // list shows the empty view. Otherwise the rows are shown as returned, with no Address
        // filtering.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            // Once the adapter exists, responses without items leave the rows as they are. A top
            // pull clears the rows before adding page 1; a bottom pull appends.
            if (datas != null && !datas.isEmpty()) {
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Stamps the header's last-updated text with the local time in 24-hour form.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
    }
}
