/*
 * Shows a paged pull-to-refresh list of apps from a fixed server query, without the scan, search
 * and download controls of the other two fragments. initData asks for page 1 when there is no
 * adapter or on a pull-down, and for the next page on a pull-up, 7 rows each time. onRequestFinish
 * builds the adapter from the first reply with rows and afterwards replaces or appends rows. There
 * is no broadcast reload, and rows are shown without filtering.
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
 * 经典游戏
 */
public class JDFragments extends BaseFragments {

    private ILoadingLayout headerView; //下拉刷新head
    private ILoadingLayout footerView; //上拉加载foot

    /**
     * 下拉刷新控件
     */
    private PullToRefreshListView pullToRefreshView;
    /**
     * Null until the first reply with rows; the paging branches in initData and onRequestFinish
     * depend on that.
     */
    private AppListAdapter appListAdapter;
    /**
     * 当前页数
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
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);// 设置支持上拉下拉刷新
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // 下拉刷新
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");// 下拉时显示
        headerView.setReleaseLabel("松开以刷新"); // 松开时显示
        headerView.setRefreshingLabel("正在刷新..."); // 正在刷新时显示

        // 上拉加载更多
        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉以加载更多");// 上拉时显示
        footerView.setReleaseLabel("松开以加载更多"); // 松开时显示
        footerView.setRefreshingLabel("正在加载更多..."); // 正在刷新时显示
    }

    /**
     * Relies on pullToRefreshView from initView, so it has to run after it; both pull directions
     * call initData.
     */
    @Override
    public void initListener() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        // The tapped row is fetched from the clicked list, and its softId is passed to
        // AppDetailActivity.
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 弹出详情Activity
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, com.beldedex.kuxiong.AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });

    }

    /**
     * Example: the first call sends page=1, pagesize=7; a pull-up moves page to 2 and sends
     * page=2; a pull-down resets page to 1. If an existing adapter meets neither pull direction,
     * no paging parameters are sent.
     */
    @Override
    public void initData() {
        TreeMap<String,String> params = new TreeMap<String,String>();


        if(appListAdapter == null) {// 第一次访问数据
            page = 1;
            int pagersize = 7;
            params.put("page",""+ page);
            params.put("pagesize",pagersize+"");
        }else if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {// 下拉刷新数据
            page = 1;
            int pagersize = 7;
            params.put("page",""+ page);
            params.put("pagesize",pagersize+"");
        }else if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){// 上拉加载更多数据
            // Raised before the reply, and lowered again in onRequestFinish if the page is empty.
            page++;
            int pagersize = 7;
            params.put("page",""+ page);
            params.put("pagesize",pagersize+"");
        }
        String url = "http://games.example/gameboxttsf/getInfo?CatalogID=201&";
        NetUtils.requestData(url,params,this);

    }



    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Parses the reply, then handles two cases in turn: a later load with no rows, and the main
     * branch split on whether the adapter exists.
     */
    @Override
    public void onRequestFinish(String json) {

        KpyxBean kpyxBeank=JsonUtil.json2Bean(json,KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank!=null){
            datas =kpyxBeank.data;
        }
        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            // Example: a pull-up moved page from 2 to 3 and got nothing, so page returns to 2 and
            // the next pull-up asks for page 3 again; page 1 is never lowered.
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        // On the first load, missing data shows the fail view, an empty list shows the empty view,
        // and rows create the adapter.
        if (appListAdapter == null) {
            if (datas == null) {
                // 展示异常UI
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                // 展示空UI
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));//设置上一次刷新时间
            }
        } else {
            if (datas != null && !datas.isEmpty()) {
                // Old rows are replaced only on a pull-down that brought rows; a pull-up appends.
                if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // The pull is completed here for replies with rows, and in the earlier block for
                // later replies without rows.
                pullToRefreshView.onRefreshComplete();//刷新完成
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));//设置上一次刷新时间
            }
        }



    }

}
