/*
 * Shows a pull-to-refresh list of app entries fetched seven per page for the RootID in its request
 * URL. A header above it holds a QR scan button, a search box that opens a search screen and a
 * button for the download manager. initData chooses the page from the pull direction or a pending
 * reload and sends the request, and onRequestFinish parses the reply to either build the adapter
 * on the first load or replace or extend its rows. The reload flag carries state across that round
 * trip: refresh sets it, initData reads it to ask for page 1, and onRequestFinish consumes it to
 * decide that the old rows go. A local broadcast with "refresh" in its data extra triggers that
 * reload, and a scanned code is opened as a URI.
 */
package com.beldedex.duobao.fragment;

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

import com.beldedex.duobao.AppDetailActivity;
import com.beldedex.duobao.MyApp;
import com.beldedex.duobao.R;
import com.beldedex.duobao.SouSuoActivity;
import com.beldedex.duobao.adapter.AppListAdapter;
import com.beldedex.duobao.bean.KpyxBean;
import com.beldedex.duobao.simple.activity.DownloadManagerActivity;
import com.beldedex.duobao.utils.JsonUtil;
import com.beldedex.duobao.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class DZFragments extends BaseFragments {
    /**
     * Page last requested. It is 1 after a reload or pull-down, goes up by one on each pull-up,
     * and comes back down when a pull-up returns nothing.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private AppListAdapter appListAdapter;
    /**
     * Request code matched in onActivityResult to recognise the scanner's answer.
     */
    private static final int REQ_CODE = 0x0404;
    /**
     * Last scanned text; it is kept after being opened.
     */
    String result;
    /**
     * The registered receiver, kept for unregistering in onDestroyView and null afterwards.
     */
    private BroadcastReceiver mItemViewListClickReceiver;
    @Override
    public CharSequence getTitle() {
        return "单机";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_rb;
    }

    /**
     * Binds the header controls and the list. initListener and initData use pullToRefreshView, so
     * this must run first.
     */
    @Override
    public void initView() {
        ImageView saomiao = (ImageView) findView(R.id.saomiao);
        EditText et = (EditText) findView(R.id.et);
        ImageView down = (ImageView) findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is asked at runtime only from API 23; below that the scanner
                // opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // A grant arrives in onRequestPermissionsResult under CAMERA_OK, which
                        // then starts the scan.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });
        // With TYPE_NULL no keyboard opens, so a tap on the field works as a button to the search
        // screen.
        et.setInputType(InputType.TYPE_NULL);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApp.getApplication(), SouSuoActivity.class);
                startActivity(intent);
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH allows pull-down to reload and pull-up to load more; initData and onRequestFinish
        // read which one through getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);/*上拉 下拉*/
        initHeaderViewAndFooterView();
    }

    /**
     * The boolean pair passed to getLoadingLayoutProxy selects header only, then footer only, so
     * each end gets its own labels. headerView also receives the last-updated time after each
     * reply.
     */
    private void initHeaderViewAndFooterView() {
        boolean descHeader = true;
        boolean descFooter = false;
        headerView = pullToRefreshView.getLoadingLayoutProxy(descHeader, descFooter);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        descHeader = false;
        descFooter = true;
        footerView = pullToRefreshView.getLoadingLayoutProxy(descHeader, descFooter);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }

    @Override
    public void initListener() {
        // Both pull directions go through initData, which works out the direction itself.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent, which resolves the position against its own
                // adapter; only its softId goes to the detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // Seven rows per page, sent identically in both branches.
        int pagersize=7;
        TreeMap<String, String> params = new TreeMap<>();
        // A first load, a pending reload and a pull-down all ask for page 1. For example, with
        // page at 4 a broadcast refresh sends page=1 and pagesize=7.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page=1;
            params.put("page", ""+page);
            params.put("pagesize", ""+pagersize);
        }else if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
            page++;
            params.put("page", ""+page);
            params.put("pagesize", ""+pagersize);
        }
        // Requests this fragment's listing; the reply string comes back in onRequestFinish.
        NetUtils.requestData("http://c.appserver.example/gameboxttsf/getInfo?RootID=288&",params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {
        // The flag is copied and cleared before anything else, so every reply consumes it, failed
        // ones included, and a later pull is not taken for a reload.
        boolean reloaded = reload;
        reload = false;
        // A reply that gives no bean, or a bean without a data list, leaves datas null.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // No adapter means first load, so the result chooses the screen: the fail view for null
        // data, the empty view for an empty list, or the list.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else {
                if (datas.isEmpty()) {
                    stateLayout.showEmptyView();
                } else {
                    // 去掉没有下载地址的和网盘地址的条目
                    KpyxBean.dropEntriesWithoutAddress(datas);
                    stateLayout.showContentView();
                    // Created only here. Later replies edit its rows through getDatas, and
                    // initData treats a non-null adapter as the first load being done.
                    appListAdapter = new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);
                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                }
            }
        } else {
            // After the first load, a failed or empty reply keeps the current rows and screen
            // state.
            if (datas != null && !datas.isEmpty()) {
                // 去掉没有下载地址的和网盘地址的条目
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Rows are replaced when the reply answers a reload or a pull-down and appended
                // for a pull-up. The pull mode still reflects this pull because onRefreshComplete
                // has not been called yet.
                if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Ends the spinner for this pull; the empty branch does the same so a pull never
                // stays open after a later reply.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else {
                // A pull-up that brings no rows gives its page back.
                if (page > 1) {
                    // The guard keeps page from dropping below 1 on an empty reload or pull-down.
                    // For example, a pull-up to page 5 that brings nothing returns it to 4.
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            }
        }
    }
    /**
     * Listens for the local refresh broadcast from the moment the host activity exists until
     * onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 注册广播
        //1.实例化广播监听
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        //2.实例化意图过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");//这个是要过滤的广播，其他广播接收不到，当然也可以添加多条广播
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a data extra of exactly "refresh" acts. A missing extra is null, and equals
                // on the literal handles that.
                String msg = intent.getStringExtra("data");
                if("refresh".equals(msg)){
                    refresh();
                }
            }
        };
        //3.动态注册：调用LocalBroadcastManager的registerReceiver（）方法
        mLocalBroadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    /**
     * Unregisters after the base teardown and clears the field, so a repeated call has nothing to
     * remove.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
    }

    /**
     * The flag stays set after initData returns. onRequestFinish clears it and uses it to replace
     * the rows, whatever pull mode the list reports at that time.
     */
    private void refresh() {
        reload = true;
        initData();
    }

    /**
     * Acts only on CAMERA_OK. The scan starts when the first result is a grant; otherwise nothing
     * happens until scan is tapped again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_OK: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    customScan();
                }
            }
        }
    }

    /**
     * Starts the scanner for a result, which comes back to onActivityResult under REQ_CODE.
     */
    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(intent, REQ_CODE);
    }
    /**
     * Request code for the camera permission prompt.
     */
    private static final int CAMERA_OK = 0x02;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as an Intent came back; the text extra must still be
        // present for anything to open.
        if (requestCode == REQ_CODE&&data!=null) {
            //获取解析的数据
            result = data.getStringExtra("qrcode_result");
            if (result != null) {
                // The text is parsed as a URI and offered to apps that take it as browsable, in a
                // new task.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有可以打开该内容的应用
                }
            }
        }
    }
}
