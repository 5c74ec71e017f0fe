/*
 * Shows one catalog of apps as a paged list with pull-down reload, pull-up load-more and a detail
 * screen on row tap. initView has to run first, because initListener and initData both use the
 * list view and header proxy it creates. initData turns the pull direction into page and pagesize
 * parameters and sends them to NetUtils, naming this fragment as the callback. onRequestFinish
 * parses the reply into rows, creating the adapter on the first good load and clearing or
 * appending rows after that. Both methods share the page counter, which moves forward before a
 * pull-up request and back after an empty reply.
 */
package com.beldedex.youxun.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.youxun.AppDetailActivity;
import com.beldedex.youxun.R;
import com.beldedex.youxun.adapter.AppListAdapter;
import com.beldedex.youxun.bean.KpyxBean;
import com.beldedex.youxun.utils.JsonUtil;
import com.beldedex.youxun.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class ZZFragments extends BaseFragments
{
    /**
     * Number of the last page requested; 0 until the first initData call sets it to 1.
     */
    int page;
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;//头
    private ILoadingLayout footerView;//底
    /**
     * Null until the first non-empty reply; initData and onRequestFinish use this null test to
     * tell the first load from later ones.
     */
    private AppListAdapter appListAdapter;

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
        //获取引用控件
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        //设置刷新模式
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The start and end loading views get separate label proxies, so each pull direction shows
        // its own texts.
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
        //刷新
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions call initData, which reads the current mode to decide
                // between reload and load-more.
                initData();
            }
        });

        //点击事件
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the softId of the tapped row's AppInfo is passed on to the detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId",appInfo.softId);
                startActivity(intent);
            }
        });

    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The first load and every pull-down ask for page 1. Example: with two pages shown, a
        // pull-up sets page to 3 and sends page=3, pagesize=7.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page = page + 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // The base query already ends in "&" and carries the catalog id; this fragment is passed
        // as the callback for the reply.
        NetUtils.requestData("http://games.example/gameboxttsf/getInfo?CatalogID=306&", params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String responseBody) {
        // A null bean or a null data field leaves datas null, and the first load shows that as a
        // failure.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(responseBody,KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if(kpyxBeank != null)
        {
            datas = kpyxBeank.data;
        }
        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            // Example: a pull-up for page 3 returns no rows, so page returns to 2 and the next
            // pull-up retries 3; page never goes below 1 here.
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        if(appListAdapter == null)
        {
            // A fail or empty view leaves appListAdapter null, so the next initData again requests
            // page 1.
            if(datas == null)
            {
                stateLayout.showFailView();
            }
            else if(datas.isEmpty())
            {
                stateLayout.showEmptyView();
            }
            else
            {
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
        else
        {
            if(datas != null && datas.isEmpty() == false)
            {
                // A pull-down replaces the shown rows; a pull-up adds the new page after them.
                if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)//从头部刷新（下拉刷新）
                {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }
}
