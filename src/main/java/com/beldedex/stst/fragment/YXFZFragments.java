/*
 * Hosts the app list tab, which also has a QR scan button, a search field that opens the search
 * screen, and a button to the download manager. The list uses the same paged pull-to-refresh flow:
 * initData asks for seven items per page, and onRequestFinish builds or extends the adapter. On
 * the first load it drops every item whose Address is empty or contains "pan". Scanning goes
 * through a camera permission check, then CaptureActivity, then onActivityResult, which opens the
 * scanned text as a URI. A local broadcast carrying "refresh" reruns initData from outside the
 * fragment.
 */
package com.beldedex.stst.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldedex.stst.AppDetailActivity;
import com.beldedex.stst.MyApp;
import com.beldedex.stst.R;
import com.beldedex.stst.SouSuoActivity;
import com.beldedex.stst.adapter.AppListAdapter;
import com.beldedex.stst.bean.KpyxBean;
import com.beldedex.stst.simple.activity.DownloadManagerActivity;
import com.beldedex.stst.utils.JsonUtil;
import com.beldedex.stst.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class YXFZFragments extends BaseFragments {
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult compares against
     * the literal 2, so the two values must stay equal.
     */
    private static final int CAMERA_OK = 2;
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    /**
     * Request code for the scanner activity, matched by onActivityResult.
     */
    private static final int REQ_CODE = 0x00000404;
    /**
     * Last page requested: 1 after a first load or a pull-down, then one higher on each pull-up
     * (1, 2, 3 after two pull-ups).
     */
    int page;
    /**
     * Holds the most recent scanned text after onActivityResult has used it.
     */
    String result;

    @Override
    public CharSequence getTitle() {
        return "应用";    //这里就是返回每个的分类名称
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_rb;
    }

    @Override
    public void initView() {
        ImageView saomiao = findView(R.id.saomiao);
        EditText et = findView(R.id.et);
        ImageView down = findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From SDK 23 on the camera permission is checked at run time and requested if
                // missing; once it is granted, the scan starts from onRequestPermissionsResult.
                // Otherwise the scanner opens at once.
                if(Build.VERSION.SDK_INT >= 23){
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        //没有相机权限，请求权限
                        requestPermissions(new String[]{Manifest.permission.CAMERA},CAMERA_OK);
                    }
                    else{
                        customScan();
                    }
                }else {
                    customScan();
                }
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening, so tapping the field only launches the
        // search screen.
        et.setInputType(InputType.TYPE_NULL);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyApp.getApplication(), SouSuoActivity.class);
                startActivity(intent);
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
                startActivity(intent);

            }
        });
        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        //设置拉动刷新和上拉加载模式
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // (true, false) selects the header layout shown on pull-down, and (false, true) selects
        // the footer layout shown on pull-up.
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
                // Pull-down and pull-up both arrive here; the current mode decides whether
                // initData restarts or fetches the next page.
                initData();
            }
        } );
        pullToRefreshView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's bean is fetched through the list, and only its softId is sent
                // to the detail screen.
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

        // The next page is requested only when an adapter already exists and the user pulled up; a
        // first load, a refresh or a pull-down resets to page 1 with a pagesize of 7.
        if (appListAdapter != null && !reload && pullToRefreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                page++;
                pagersize = 7;
                params.put( "page", page + "" );
                params.put( "pagesize", pagersize + "" );
                //每页数据条数7
            }
        } else {
            reload = false;
            page = 1;
            pagersize = 7;
            //每页数据条数7
            params.put( "page", page + "" );
            params.put( "pagesize", pagersize + "" );
        }

        // The root filter is fixed in the URL, and page and pagesize come from the TreeMap; this
        // fragment is passed in with them.
        NetUtils.requestData( "http://api.example/gameboxttsf/getInfo?RootID=90&",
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
        // Stays null when parsing gives no bean, which the first-load branch shows as the fail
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
        // Only while no adapter exists does the state layout switch among the fail, empty and
        // content views; later replies with no items leave the screen untouched.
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
                //去掉下载地址为空的条目
                for (int i = 0; i <datas.size() ; i++) {
                    String downAddress=datas.get( i ).Address;
                    if (downAddress.equals( "" )) {
                        datas.remove( i );
                        // Removing an item shifts the next one into index i, so i steps back to
                        // test that one too: with Addresses "", "", "x", both blanks are removed
                        // and "x" stays.
                        i--;
                    }
                }
                //去掉网盘下载地址的条目
                for (int i = 0; i <datas.size() ; i++) {
                    String downAddress=datas.get( i ).Address;
                    // indexOf matches "pan" anywhere inside the Address, so any address containing
                    // that text is removed.
                    if (downAddress.indexOf( "pan" )!=-1) {
                        datas.remove( i );
                        i--;
                    }
                }
                stateLayout.showContentView();
                // The filtered list becomes the adapter's data, so later merges work on this same
                // list.
                appListAdapter = new AppListAdapter( datas);
                pullToRefreshView.setAdapter( appListAdapter );
                headerView.setLastUpdatedLabel( DateFormat.format( "yyyy-MM-dd kk:mm:ss", new Date() ) );
            }
        } else {
            if (datas != null && !datas.isEmpty()) {
                //第二次加载，在已经加载出来的数据集合中在添加新的数据就行
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (page == 1) {
                    //每次刷新都是最新的数据
                    appListAdapter.getDatas().clear();
                }
                // Items merged here went through the same Address filters as the first load.
                appListAdapter.getDatas().addAll( datas );
                appListAdapter.notifyDataSetChanged();
                // Stops the spinner of whichever end was pulled; a reply without items stops it
                // above.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel( DateFormat.format( "yyyy-MM-dd kk:mm:ss", new Date() ) );
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        // The receiver listens for local broadcasts with this action and acts only when its "data"
        // extra equals "refresh".
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance( getActivity() );
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( "android.intent.action.CART_BROADCAST" );
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra( "data" );
                // Calling equals on the literal means a missing extra simply does nothing.
                if ("refresh".equals( msg)) {
                    refresh();
                }
            }
        };
        // A new receiver is registered every time onActivityCreated runs.
        broadcastManager.registerReceiver( mItemViewListClickReceiver,intentFilter );
    }
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }

    private void refresh() {
        // Goes through the same path as a pull gesture, but always asks for page 1.
        reload = true;
        initData();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2 is the CAMERA_OK code sent from the scan click; only a granted first result starts the
        // scan, and a denial leaves the screen unchanged.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                customScan();
            }
        }
    }
    private void customScan(){
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // Started for a result, so the scanned text comes back to onActivityResult under REQ_CODE.
        startActivityForResult(intent, REQ_CODE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE:
                // Only a returned Intent is handled; resultCode is not checked.
                if (null != data) {
                    result = data.getStringExtra("qrcode_result");
                    if (result == null) {
                        return;
                    }
                    String uriStr = result;
                    // The scanned text is parsed as a URI and handed to any app that accepts a
                    // browsable VIEW intent, in a new task.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
                            .addCategory(Intent.CATEGORY_BROWSABLE)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app opens this text as a link, so nothing is opened.
                    }
                }
                break;
        }
    }

}
