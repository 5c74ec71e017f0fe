/*
 * Shows one category of apps in a pull-to-refresh list that pages through a remote JSON feed,
 * seven items at a time. initView sets up the list and its loading labels. initListener sends pull
 * gestures back to initData and item taps to the detail screen. initData sends the page request,
 * and onRequestFinish parses the reply and either builds the adapter on the first success or
 * merges new items into it. The adapter field also tells both methods whether anything has been
 * shown yet.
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

public class XXFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Stays null until the first non-empty response; initData and onRequestFinish both branch on
     * it to tell a first load from a later refresh or page.
     */
    private AppListAdapter appListAdapter;
    /**
     * Last page requested: set to 1 on a first load or a pull-down and raised by one on each
     * pull-up, so two pull-ups ask for 1, then 2, then 3.
     */
    int page;

    @Override
    public CharSequence getTitle() {
        return "策略塔防";    //这里就是返回每个的分类名称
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
        // The boolean pair picks which loading layout the proxy controls: (true, false) is the
        // header shown on pull-down, and (false, true) is the footer shown on pull-up.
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
                // Both gestures arrive here; initData reads the current mode to choose between
                // restarting and fetching the next page.
                initData();
            }
        } );
        pullToRefreshView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's bean comes from the list itself, and its softId is the only value
                // passed to the detail screen.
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

        // A pull-up with data already shown asks for the next page; a first load or any pull-down
        // falls to the else branch and restarts at page 1.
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

        // The category filter is fixed in the URL, and the TreeMap adds page and pagesize; this
        // fragment is handed over together with them.
        NetUtils.requestData( "http://api.example/gameboxttsf/getInfo?CatalogID=310&",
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
        // Stays null when parsing gives no bean, and the first-load branch then treats this as a
        // failure rather than an empty list.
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
        // Before any content exists, the state layout chooses among the fail, empty and content
        // views; once the adapter exists, an empty or failed reply changes nothing on screen.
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
                // Stamps the header with the time of this successful load, so the next pull-down
                // shows it.
                headerView.setLastUpdatedLabel( DateFormat.format( "yyyy-MM-dd kk:mm:ss", new Date() ) );
            }
        } else {
            if (datas != null && !datas.isEmpty()) {
                //第二次加载，在已经加载出来的数据集合中在添加新的数据就行
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    //每次刷新都是最新的数据
                    appListAdapter.getDatas().clear();
                }
                // After a pull-down the list was just cleared, so these items replace it; after a
                // pull-up they are appended below the rows already loaded.
                appListAdapter.getDatas().addAll( datas );
                appListAdapter.notifyDataSetChanged();
                // Ends the header or footer spinner; a reply without items ends it above.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel( DateFormat.format( "yyyy-MM-dd kk:mm:ss", new Date() ) );
            }
        }
    }
}
