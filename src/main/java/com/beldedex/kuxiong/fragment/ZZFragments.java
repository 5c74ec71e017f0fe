/*
 * Shows one catalog's apps seven per page in a list that can be pulled from either end. initView
 * sets up the list and its loading labels, and initListener sends each pull to initData and each
 * tap to the detail screen. initData works out the page from the pull direction and makes the
 * request. onRequestFinish creates the adapter on the first good response, and afterwards replaces
 * its list on a top pull or adds to it on a bottom pull.
 */
package com.beldedex.kuxiong.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.kuxiong.AppDetailActivity;
import com.beldedex.kuxiong.R;
import com.beldedex.kuxiong.adapter.AppListAdapter;
import com.beldedex.kuxiong.bean.KpyxBean;
import com.beldedex.kuxiong.utils.JsonUtil;
import com.beldedex.kuxiong.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * Fragment：益智休闲
 */
public class ZZFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;

    private ILoadingLayout footerView;
    private ILoadingLayout headerView;

    private AppListAdapter appListAdapter;


    /**
     * Page number sent last: set to 1 on a first load or a top pull, and incremented on each
     * bottom pull.
     */
    int page;

    @Override
    public CharSequence getTitle() {
        return "益智休闲";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {

        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        // With BOTH, the list can be pulled at either end; getCurrentMode reports which end
        // started the current refresh.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The proxy flags pick the end: (true, false) is the header only, and (false, true) below
        // is the footer only.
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
                // Both pull directions land here, and initData decides from the mode which page to
                // fetch.
                initData();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the adapter's items are KpyxBean.AppInfo; the detail
                // screen gets the softId.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();

        // With no adapter yet the first page is fetched regardless of mode. For example, once
        // pages 1 and 2 are shown, a bottom pull requests page 3 with pagesize 7, and a top pull
        // requests page 1.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            //刷新
            params.put("page", "" + (page = 1));
            params.put("pagesize", "" + 7);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            //加载更多
            params.put("page", "" + (++page));
            params.put("pagesize", "" + 7);
        }

        NetUtils.requestData("http://c.appstore.example/gameboxttsf/getInfo?CatalogID=306&", params, this);

    }

    @Override
    public boolean onBackPressed() {

        return false;
    }

    @Override
    public void onRequestFinish(String json) {

        // A parse that yields no bean leaves datas null, so the first load shows the fail view
        // instead of the empty view.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);

        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }

        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        if (appListAdapter == null) {//首次
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                //数据显示
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);

                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            //下拉刷新或上拉加载更多
            if (datas != null && !datas.isEmpty())  {
                // A top pull clears the old items so the new first page replaces them; a bottom
                // pull skips this and appends.
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                // The adapter's list was changed directly, so this call is what makes the rows
                // redraw.
                appListAdapter.notifyDataSetChanged();
                //刷新完成
                pullToRefreshView.onRefreshComplete();

                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }

}
