/*
 * Shows a paged, pull-to-refresh list of app entries from a fixed catalog request, and opens
 * AppDetailActivity for a tapped entry. initView binds the list and labels its loading layouts,
 * and initListener routes both pull gestures to initData. initData chooses the page from
 * appListAdapter and the current pull mode, then calls NetUtils.requestData. onRequestFinish
 * parses the reply into KpyxBean and either creates the adapter or updates its rows.
 */
package com.beldedex.kuaikuai.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.kuaikuai.AppDetailActivity;
import com.beldedex.kuaikuai.R;
import com.beldedex.kuaikuai.adapter.AppListAdapter;
import com.beldedex.kuaikuai.bean.KpyxBean;
import com.beldedex.kuaikuai.utils.JsonUtil;
import com.beldedex.kuaikuai.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSZDFragments extends BaseFragments {
        private PullToRefreshListView pullToRefreshView;
        private AppListAdapter appListAdapter;
        private ILoadingLayout headerView;
        private ILoadingLayout footerView;
        /**
         * Page counter shared by initData's requests; starts again at 1 whenever the list is
         * rebuilt from the top.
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
        // Enabling both directions lets getCurrentMode separate a refresh from a load-more in the
        // methods below.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // (true, false) targets only the header layout and (false, true) only the footer, so each
        // keeps its own labels.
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
                KpyxBean.AppInfo app = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", app.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // With no adapter, or on a pull from the top, page is reset to 1; a pull from the bottom
        // moves it on by one. Example: after the first load, two pulls up request pages 2 and 3
        // with pagesize 7 each.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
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


        // The catalog filter is built into the request address; the TreeMap only adds the page and
        // pagesize fields.
        NetUtils.requestData("http://api.example/gameboxttsf/getInfo?CatalogID=317&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if(kpyxBeank!=null){
            datas = kpyxBeank.data;
        }
        if (appListAdapter == null) {
            // On the first load, a null parse result shows the failure view and an empty list
            // shows the empty view; the adapter is only created from a non-empty list.
            if(datas==null){
                stateLayout.showFailView();
            }else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            if (datas != null && !datas.isEmpty()) {
                // A top refresh clears the old rows before adding the new ones; a bottom load
                // keeps them and appends.
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else {
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            }
        }
    }
}
