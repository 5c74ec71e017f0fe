/*
 * Shows the apps of one catalog, whose id arrives as the CatalogID intent extra, in a
 * pull-to-refresh list that loads ten rows per page. onCreate registers a refresh receiver, wires
 * the views and listeners, then calls initData for page 1. Each pull, and each refresh broadcast,
 * calls initData again; it picks the page from the pull direction or the reload flag and posts the
 * request with this activity as callback. onRequestFinish parses the reply into KpyxBean, builds
 * the adapter from the first useful reply and afterwards replaces or appends rows, sharing the
 * page counter with initData. onDestroy removes the receiver.
 */
package com.beldedex.ottt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldedex.ottt.adapter.AppListAdapter;
import com.beldedex.ottt.bean.KpyxBean;
import com.beldedex.ottt.http.JsonRequestCallback;
import com.beldedex.ottt.simple.activity.DownloadManagerActivity;
import com.beldedex.ottt.utils.JsonUtil;
import com.beldedex.ottt.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * Implements JsonRequestCallback so that NetUtils.requestData can hand each reply back to
 * onRequestFinish.
 */
public class AppActivity extends AppCompatActivity implements JsonRequestCallback {

    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    /**
     * CatalogID extra read in onCreate and put into the URL of every page request; it is null if
     * the extra is missing.
     */
    String id;
    IntentFilter intentFilter;
    /**
     * 上拉
     */
    private ILoadingLayout footerView;

    /**
     * 下拉
     */
    private ILoadingLayout headerView;
    TextView name;
    /**
     * Last page requested, counting from 1. initData raises it for a pull from the end, and
     * onRequestFinish lowers it when that page comes back empty or fails: with page 3 empty the
     * counter returns to 2, so the next bottom pull asks for page 3 again.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        // 设置状态栏和toolbar底色一致
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
// Let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orange));
        }

        id=getIntent().getStringExtra("CatalogID");

        intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshFriend");
        // Lets other screens reload this list by sending the action.refreshFriend broadcast; the
        // receiver must be released in onDestroy, or it outlives the activity.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);

        // Order matters: initView creates the list and the header proxy that initListen and
        // onRequestFinish use, and initData reads the list's mode, so it must come last.
        initView();
        initListen();
        initData();
    }
    /**
     * Any matching broadcast calls refresh, which forces page 1 even if the last pull was from the
     * end.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("action.refreshFriend")){
                refresh();
            }
        }
    };
    private void initView() {
        name=(TextView)findViewById(R.id.tv_title);
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActivity.this.finish();
            }
        });
        ImageView sousuo=(ImageView)findViewById(R.id.sousuo);
        sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyApp.getApplication(), SouSuoActivity.class);
                startActivity(intent);
            }
        });
        ImageView down=(ImageView)findViewById(R.id.image);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AppActivity.this, DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        ImageView share=(ImageView)findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyApp.getApplication(), SettingActivity.class);
                startActivity(intent);
            }
        });
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // BOTH lets a pull from the top and a pull from the end each fire onRefresh; initData
        // tells them apart through getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initHeaderViewAndFooterView();
    }
    /***
     * 初始化headerView和footerView
     */
    private void initHeaderViewAndFooterView() {
        // The proxies only change the texts of the top and bottom loading layouts; headerView is
        // also kept to show the last update time after each load.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }
    /**
     * Builds the paging params and starts the request; the reply arrives later in onRequestFinish.
     * Example: after page 1 has loaded, a pull from the end sends page=2 and pagesize=10.
     */
    private void initData(){
        TreeMap<String,String> params=new TreeMap<>();
        // First load, a refresh, or a pull from the top, restarts at page 1. Any other mode leaves
        // params empty and page unchanged.
        if(appListAdapter==null|| reload|| pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
            reload=false;
            page=1;
            int pagersize=10;
            params.put("page",page+"");
            params.put("pagesize",pagersize+"");

        }else if(pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_END){
            page=page+1;
            int pagersize=10;
            params.put("page",page+"");
            params.put("pagesize",pagersize+"");
        }

        // The catalog id goes in the URL itself, while the paging values go through params.
        NetUtils.requestData("http://api.gamebox.example/gameboxttsf/getinfo?CatalogID="+id,params,this);
    }
    private void initListen(){
        // Both ends use the same listener; the direction is read inside initData.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes from the adapter, and only its softId is passed on to
                // AppDetailActivity under the softId extra.
                KpyxBean.AppInfo app = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent=new Intent(AppActivity.this, AppDetailActivity.class);
                intent.putExtra("softId", app.softId);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onRequestFinish(String json) {
        // If json2Bean returns null, datas stays null and the reply is handled like a failed page
        // below.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas=null;
        if(kpyxBeank!=null){
            datas = kpyxBeank.data;
        }
        // Only the first response builds the adapter. Later pages are filtered the same way and
        // then appended.
        if(appListAdapter==null){
            if(datas!=null){
                if(!datas.isEmpty()){
                    // The title is taken from the first entry before filtering, so it shows even
                    // if that entry is then dropped.
                    name.setText(datas.get(0).CatalogName);
                }
                KpyxBean.dropEntriesWithoutAddress(datas);
                // An empty first list still builds the adapter, so later replies take the else
                // branch; a null list leaves the adapter null, and the next pull starts again from
                // page 1.
                appListAdapter=new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));

            }
        }else {
            // An empty or failed page leaves the list as it was.
            if (datas != null && !datas.isEmpty()) {
                // If the filter removes every entry, the page still counts as loaded and page
                // keeps its new value.
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (page == 1) {
                    // Page 1, from a pull from the top or a refresh, replaces the rows. A pull
                    // from the end keeps them and appends.
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
            } else if (page > 1) {
                // The check keeps the counter at 1 or more, so only a failed pull from the end is
                // stepped back.
                page = page - 1;
            }
        }
        // Ends the pull, also when a later page comes back empty or fails.
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mRefreshBroadcastReceiver);

    }

    /**
     * Setting reload makes initData take the page-1 branch whatever the list's current mode.
     */
    private void refresh() {
    reload=true;
    initData();
    }
}
