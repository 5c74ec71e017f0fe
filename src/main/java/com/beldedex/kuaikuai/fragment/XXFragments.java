/*
 * Shows one catalog category as a paged list that the user can pull down to reload or pull up to
 * extend, and opens a detail screen for a tapped row. initView puts the list in BOTH mode and
 * labels its header and footer. Every pull calls initData, which picks the page from the pull
 * direction and sends the request, and NetUtils hands the reply to onRequestFinish. The page
 * counter is the state those two methods share: initData moves it before each request, and
 * onRequestFinish steps it back when a later reply is empty. The first reply chooses between the
 * fail, empty and content views; later replies replace or extend the adapter's list.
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

public class XXFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout footerView;
    private ILoadingLayout headerView;
    private AppListAdapter appListAdapter;
    /**
     * Last page asked for, counted from 1. Every first load or pull-down sets it to 1, and each
     * pull-up raises it by one.
     */
    int page;

    @Override
    public CharSequence getTitle() {
        return "策略塔防";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH lets the header and the footer each start a refresh, which is how initData later
        // tells a reload from a load-more through getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The (true, false) proxy covers only the header loading layout and (false, true) only the
        // footer, so each gets its own labels.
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
                // A pull in either direction lands here, and initData reads the current mode to
                // choose the page.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds KpyxBean.AppInfo rows, so this cast holds; softId is the only
                // value handed to the detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                //加载详情界面
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();
        String url = "http://api.appcatalog.example/gameboxttsf/getInfo?CatalogID=310&";
        // Until the adapter exists every request counts as page 1, so the first load works even
        // though no pull has happened.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            // Seven rows per page, sent as string parameters: after the first load, the third
            // pull-up asks for page 4 with a size of 7.
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {

            page = page + 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // The reply comes back to onRequestFinish, with this fragment as the callback.
        NetUtils.requestData(url, params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {
        // A null bean or a null data list leaves datas null, which counts as a failure.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        //判断是否第一次下载数据
        if (appListAdapter == null) {
            // Only the first reply chooses among the state views; once the adapter exists, a
            // failed reply just stops the refresh animation.
            if (datas == null) {
                //说明失败了
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                //说明数据为空
                stateLayout.showEmptyView();
            } else {
                //说明数据正常 显示内容
                stateLayout.showContentView();
                //把数据传递给listview
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            //判断请求的数据是否有数据
            if (datas == null || datas.isEmpty()) {
                // A pull-up that brings no rows gives its page back.
                if (page > 1) {
                    // Say page 3 was requested and nothing came back: page drops to 2, so the next
                    // pull-up asks for 3 again. Page 1 is never lowered to 0.
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
                return;
            }
            //如果是下拉刷新的话 须先把原数据清空
            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                // Clearing before addAll makes a pull-down replace the list with page 1 rather
                // than append a copy of it.
                appListAdapter.getDatas().clear();
            }
            //把新的数据添加到原数据集合中
            appListAdapter.getDatas().addAll(datas);
            // The list is changed in place, so the adapter has to be told to redraw.
            appListAdapter.notifyDataSetChanged();
            //刷新完成时 释放掉刷新的动画
            pullToRefreshView.onRefreshComplete();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        }
    }
}
