/*
 * Shows a pull-to-refresh list of game entries loaded seven at a time from a remote endpoint.
 * initView sets up the list, and initListener sends both pull directions to initData and item taps
 * to the detail screen. While the adapter is null every request is for page 1 and the response
 * builds the list; after that, a pull-down replaces the rows and a pull-up appends the next page.
 * Unlike the other list screens here, entries are shown exactly as received, with no address
 * filtering.
 */
package com.beldedex.guozi.fragment;

import android.content.Intent;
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

//经典回合
public class JDFragments extends BaseFragments {

    /**
     * Null until a first non-empty response arrives; initData and onRequestFinish branch on it.
     */
    private AppListAdapter appListAdapter;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Page of the last request: 1 on a first load or pull-down, raised by one per pull-up.
     */
    int page;
    private PullToRefreshListView pullToRefreshView;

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
        // BOTH enables pull-down reload and pull-up load-more; initData tells them apart through
        // getCurrentMode.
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
                // The cast holds because the adapter is built from AppInfo lists; softId
                // identifies the entry on the detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);//通过方法定位到应用一级列表条目中的绑定AppInfo
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);//传递softId
                startActivity(intent);
            }
        });

    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Example: the first call sends page=1, a pull-up then sends page=2, and a pull-down sends
        // page=1 again.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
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
        // This fragment is passed as the callback, and the JSON text is handled in
        // onRequestFinish.
        NetUtils.requestData("http://c.downloads.example/gameboxttsf/getInfo?CatalogID=201&", params, this);

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // A parse failure or missing list leaves datas null, which on a first load shows the fail
        // view.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);//把json解析为对象
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {//先判空
            datas = kpyxBeank.data;
        }
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView(); //数据获取失败
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView(); //数据是空解析
            } else {
                // Entries are kept as received; the first page becomes the adapter's backing list.
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas); //绑定自定义数据适配器
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date())); //时间刷新
            }
        } else if (datas != null && !datas.isEmpty()) {

            // With an adapter present, an empty or null response leaves the rows as they are; a pull-down
            // clears the rows first, and a pull-up appends to them.
            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { //如果下拉刷新
                appListAdapter.getDatas().clear(); //数据列表清空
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
