/*
 * Shows one catalog of apps, chosen by the CatalogID value in the request, as a paged
 * pull-to-refresh list, without the search, scan or download controls of the other tabs. initView
 * finds the list and turns on both pull directions, and initListener makes both pulls call
 * initData and makes item taps open the detail screen. initData sends a request with this fragment
 * as the callback, and onRequestFinish builds the adapter on the first reply and then replaces or
 * appends items. initView must come before the other two, since they use pullToRefreshView.
 */
package com.beldedex.stst.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.stst.AppDetailActivity;
import com.beldedex.stst.R;
import com.beldedex.stst.adapter.AppListAdapter;
import com.beldedex.stst.bean.KpyxBean;
import com.beldedex.stst.utils.JsonUtil;
import com.beldedex.stst.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JDFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Stays null until a non-empty first reply arrives, and that null is what marks a first load.
     */
    private AppListAdapter appListAdapter;
    /**
     * Starts at 0, is 1 after a first load or pull-down, and goes up by one for each pull-up.
     */
    int page;

    @Override
    public CharSequence getTitle() {
        return "经典回合";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH lets the user pull down to reload or up for the next page.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        boolean includeStart = true;
        boolean includeEnd = false;
        // The first proxy drives only the header layout and the second only the footer, so each
        // gets its own text.
        headerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        includeStart = false;
        includeEnd = true;
        footerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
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
                        initData();
                    }
                });
        pullToRefreshView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The adapter holds KpyxBean.AppInfo items, and softId is handed to the
                        // detail screen.
                        KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent
                                .getItemAtPosition(position);
                        Intent intent = new Intent(context, AppDetailActivity.class);
                        intent.putExtra("softId", appInfo.softId);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void initData() {
        int pagersize = 7;//默认大小
        TreeMap<String, String> params = new TreeMap<String, String>();
        // A first load or a pull-down asks for page 1, and a pull-up raises page first. For
        // example, 1 becomes 2 and the request sends page=2 and pagesize=7. In any other mode,
        // params stays empty.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            //上传给服务器的参数  默认第一页
            page = 1;
            int num = page;//页数
            params.put("page", num + "");
            params.put("pagesize", pagersize + "");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        }
        // Selects the catalog by CatalogID, and the reply comes back to onRequestFinish.
        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=201&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {
        KpyxBean kpyxBeank = JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // Unlike the other tabs, the first reply is used as it is, with no Address filtering. Null
        // data shows the fail view and an empty list shows the empty view.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);

                headerView.setLastUpdatedLabel(DateFormat.format(
                        "yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            // After the first load, a pull-down replaces the list and a pull-up appends to it. An
            // empty or failed reply just ends the pull and leaves page as initData set it.
            if (datas != null && !datas.isEmpty()) {
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                // kk is the hour field that runs from 1 to 24 in Android's DateFormat.
                headerView.setLastUpdatedLabel(DateFormat.format(
                        "yyyy-MM-dd kk:mm:ss", new Date()));
            } else {
                // A pull-up that brings no rows gives its page back.
                if (page > 1) {
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            }
        }
    }

}
