/*
 * Lists the apps of one catalog in a list that refreshes on pull-down and loads more on pull-up,
 * seven items per request. The view and listener setup sends both gestures to initData, which
 * picks the page from the current pull mode. onRequestFinish parses the reply and either creates
 * the adapter on the first usable result or clears or extends its data. Tapping a row opens the
 * detail screen for that row's softId.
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

public class ZZFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Null until the first reply with items; from then on it marks that content is showing, and it
     * switches initData and onRequestFinish to their follow-up branches.
     */
    private AppListAdapter appListAdapter;
    /**
     * Page counter: reset to 1 by a first load or a pull-down and raised by one per pull-up, so
     * the sequence goes 1, 2, 3 after two pull-ups.
     */
    int page;
    @Override
    public CharSequence getTitle() {
        return "益智休闲";    //这里就是返回每个的分类名称
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_jsby;
    }
    @Override
    public void initView() {
        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        //设置拉动刷新和上拉加载模式
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The header proxy controls the top indicator and the footer proxy controls the bottom
        // one, chosen by the (start, end) boolean pair.
        headerView = pullToRefreshView.getLoadingLayoutProxy( true, false );
        headerView.setPullLabel( "下拉以刷新" );
        headerView.setReleaseLabel( "松开以刷新" );
        headerView.setRefreshingLabel( "正在刷新..." );

        footerView = pullToRefreshView.getLoadingLayoutProxy( false, true );
        footerView.setPullLabel( "上拉以加载更多" );
        footerView.setReleaseLabel( "松开以加载更多" );
        footerView.setRefreshingLabel( "正在加载更多..." );
    }

    @Override
    public void initListener() {
        pullToRefreshView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions call initData, which tells them apart by the current mode.
                initData();
            }
        } );
        pullToRefreshView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean behind the tapped row is read through the list, and its softId is the
                // only extra given to the detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition( position );
                Intent intent = new Intent( context,AppDetailActivity.class );
                intent.putExtra( "softId",appInfo.softId );
                startActivity(intent  );
            }
        } );

    }
    @Override
    public void initData() {
        int pagersize;
        TreeMap<String, String> params = new TreeMap<String, String>();

        // Only a pull-up after content exists advances the page; a first load or a pull-down takes
        // the else branch and starts over at page 1.
        if (appListAdapter != null && pullToRefreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                page++;
                pagersize = 7;
                params.put( "page", page + "" );
                params.put( "pagesize", pagersize + "" );
                //每页数据条数7
            }
        } else {
            page = 1;
            pagersize = 7;
            //每页数据条数7
            params.put( "page", page + "" );
            params.put( "pagesize", pagersize + "" );
        }

        // The catalog filter is fixed in the URL, while page and pagesize come from the TreeMap;
        // this fragment is passed as the last argument.
        NetUtils.requestData( "http://api.example/gameboxttsf/getInfo?CatalogID=306&",
                params,this );
    }

    @Override
    public boolean onBackPressed() {
        // 不消费该物理按键事件，交给上一层进行处理
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        //解析并展示数据
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json,KpyxBean.class);
        // Left null if parsing produces no bean, which the first-load branch reports with the fail
        // view.
        ArrayList<KpyxBean.AppInfo> datas=null ;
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
        // The fail, empty and content views are chosen only before the first adapter exists; after
        // that, an empty or failed reply leaves the list as it was.
        if (appListAdapter == null) {
            if (datas == null) {
                //某些原因导致了服务器没有数据返回
                //错误视图
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                //说明服务器没有数据返回
                //空数据视图
                stateLayout.showEmptyView();
            } else {
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter( datas);
                pullToRefreshView.setAdapter( appListAdapter );
                // Records the time of the first successful load in the header label.
                headerView.setLastUpdatedLabel( DateFormat.format( "yyyy-MM-dd kk:mm:ss", new Date() ) );
            }
        } else {
            if (datas != null && !datas.isEmpty()) {
                //第二次加载，在已经加载出来的数据集合中在添加新的数据就行
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    //每次刷新都是最新的数据
                    appListAdapter.getDatas().clear();
                }
                // A pull-down has just emptied the list, so these items replace it; a pull-up adds
                // them after the existing rows.
                appListAdapter.getDatas().addAll( datas );
                appListAdapter.notifyDataSetChanged();
                // Closes the refreshing indicator, but only on this path, where the reply
                // contained items.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel( DateFormat.format( "yyyy-MM-dd kk:mm:ss", new Date() ) );
            }
        }
    }


}
