/*
 * Shows one catalog's apps seven at a time in a list that can be pulled down at the top or up at
 * the bottom. initView sets up the list and its loading labels. initListener makes every pull call
 * initData and opens the detail screen when an item is tapped. initData picks the page from the
 * pull direction and sends the request, and onRequestFinish either builds the adapter on the first
 * success or, on later pulls, replaces or extends its list.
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
 * Fragment：策略塔防
 */
public class XXFragments extends BaseFragments {

    private PullToRefreshListView pullToRefreshView;

    private ILoadingLayout footerView;
    private ILoadingLayout headerView;

    private AppListAdapter appListAdapter;


    /**
     * Page last loaded. A first load or a pull from the top resets it to 1, and each pull from
     * the bottom raises it by one, lowering it again if that pull brings no data.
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

        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        // BOTH lets the list be pulled from either end; initData and onRequestFinish use
        // getCurrentMode to tell a top pull from a bottom pull.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The flags (true, false) return a proxy for the header layout only, and (false, true)
        // below return one for the footer only, so each end gets its own labels.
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
                // Every pull, from either end, goes through initData, which reads the current mode
                // to decide the page.
                initData();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds KpyxBean.AppInfo items, so the cast holds; only the softId is
                // passed on to the detail screen.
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

        // While the adapter is null nothing has been shown yet, so page 1 is requested whatever
        // the mode. For example, after pages 1 to 3 have loaded, a bottom pull asks for page 4
        // with pagesize 7, and a top pull asks for page 1 again.
        if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            //刷新
            params.put("page", "" + (page = 1));
            params.put("pagesize", "" + 7);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            //加载更多
            params.put("page", "" + (++page));
            params.put("pagesize", "" + 7);
        }

        NetUtils.requestData("http://c.appstore.example/gameboxttsf/getInfo?CatalogID=310&", params, this);
    }

    @Override
    public boolean onBackPressed() {

        return false;
    }

    @Override
    public void onRequestFinish(String json) {

        // datas stays null when parsing gives no bean, and the first-load branch shows that as the
        // fail view rather than the empty view.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);

        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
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
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // Clearing only on a top pull makes it replace the whole list, while a bottom
                    // pull keeps the old rows and adds the new page after them.
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                // The adapter's own list was changed in place, so the view has to be told to
                // redraw.
                appListAdapter.notifyDataSetChanged();

                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                page--;
            }
            //刷新完成
            pullToRefreshView.onRefreshComplete();
        }
    }

}
