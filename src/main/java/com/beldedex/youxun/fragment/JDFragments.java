/*
 * Shows a paged, pull-to-refresh list of games for one catalog, with no header buttons and no
 * address filtering. initView sets up the list and its labels, and initListener sends both pull
 * gestures to initData and item taps to the detail screen. initData picks the page from the pull
 * mode and the adapter's existence, and the reply is handled in onRequestFinish, which builds or
 * updates the adapter.
 */
package com.beldedex.youxun.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.beldedex.youxun.AppDetailActivity;
import com.beldedex.youxun.R;
import com.beldedex.youxun.adapter.AppListAdapter;
import com.beldedex.youxun.bean.KpyxBean;
import com.beldedex.youxun.bean.KpyxBean.AppInfo;
import com.beldedex.youxun.utils.JsonUtil;
import com.beldedex.youxun.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JDFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private AppListAdapter appListAdapter;
    /**
     * Page last requested. It is reset to 1 on first load or pull-down and incremented on pull-up.
     */
    int page;
    @Override
    public CharSequence getTitle() {
        return  "经典回合";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }

    @Override
    public void initView() {
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // Both pull directions are enabled, and the mode that fired chooses between reload and
        // next page.
        pullToRefreshView.setMode(Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // Separate proxies let the top and bottom loading layouts show different labels.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true,false);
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
        // Both gestures reuse initData, which branches on getCurrentMode.
        pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });

        pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped row is cast to AppInfo, and its softId selects the detail screen's
                // content.
                AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        int pagersize=7;
        //加载
        if(appListAdapter==null || pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_START){
            page=1;
            params.put("page", page+"");
            params.put("pagesize", pagersize+"");
        }else if(pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_END){
            page++;
            params.put("page", page+"");
            params.put("pagesize", pagersize+"");
        }
        // The catalog is fixed in the query string, and the reply is handled by onRequestFinish.
        NetUtils.requestData("http://games.example/gameboxttsf/getInfo?CatalogID=201&",params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        KpyxBean kpyxBeank= JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<AppInfo> datas=null;
        if(kpyxBeank!=null){
            datas=kpyxBeank.data;
        }
        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        // First load: null data shows the fail view, an empty list the empty view, and otherwise
        // the rows are used unfiltered to create the adapter.
        if(appListAdapter==null){
            if(datas==null){
                stateLayout.showFailView();
            }else if(datas.isEmpty()){
                stateLayout.showEmptyView();
            }else{
                stateLayout.showContentView();
                appListAdapter=new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }else if(datas != null && !datas.isEmpty()){
            if(pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_START){
                appListAdapter.getDatas().clear();
            }
            appListAdapter.getDatas().addAll(datas);
            appListAdapter.notifyDataSetChanged();
            pullToRefreshView.onRefreshComplete();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        }
    }
}
