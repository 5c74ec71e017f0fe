/*
 * Lists the 单机 category of games as a pull-to-refresh list fetched seven rows per page from the
 * remote endpoint under its own RootID, with a search box, download button and QR scanner above
 * it. Views and both loading layouts are set up in initView and the listeners in initListener;
 * initData then decides from the adapter and pull mode which page to ask for, and onRequestFinish
 * turns the reply into state views or adapter updates. The field page and the adapter reference
 * carry paging state between these calls. The scan path goes permission, CaptureActivity, result,
 * opened link; a local broadcast can trigger a reload.
 */
package com.beldedex.gm.fragment;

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

import com.beldedex.gm.AppDetailActivity;
import com.beldedex.gm.MyApp;
import com.beldedex.gm.R;
import com.beldedex.gm.SouSuoActivity;
import com.beldedex.gm.adapter.AppListAdapter;
import com.beldedex.gm.bean.KpyxBean;
import com.beldedex.gm.simple.activity.DownloadManagerActivity;
import com.beldedex.gm.utils.JsonUtil;
import com.beldedex.gm.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * 单机
 */
public class DZFragments extends BaseFragments {
    /**
     * Shared by pull-down and pull-up; getCurrentMode on it separates reload from load-more in
     * both initData and onRequestFinish.
     */
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Null until the first response with rows, and while null any request counts as a first load.
     */
    private AppListAdapter appListAdapter;
    /**
     * Reset to 1 for a first load or pull-down and incremented per pull-up, so it always names the
     * page most recently requested.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    @Override
    public CharSequence getTitle() {
        return "单机";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_rb;
    }

    @Override
    public void initView() {
        ImageView saomiao =(ImageView) findView(R.id.saomiao);
        EditText et =(EditText) findView(R.id.et);
        ImageView down =(ImageView) findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Devices at API 23 or above need the runtime camera permission first; if it is missing,
                // the scan starts later in onRequestPermissionsResult, and below API 23 it
                // starts directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        DZFragments.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });
        // With TYPE_NULL no soft keyboard appears; a tap just opens SouSuoActivity.
        et.setInputType(InputType.TYPE_NULL);
        et.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyApp.getApplication(), SouSuoActivity.class);
                startActivity(intent);
            }
        });
        down.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH turns on pulling from either end; the direction actually used is read back later.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }
    /**
     * The (true, false) proxy reaches only the header and the (false, true) proxy only the footer,
     * so each gets its own pull, release and refreshing texts.
     */
    private void initHeaderViewAndFooterView() {
        boolean includeStart = true;
        boolean includeEnd = false;
        headerView = pullToRefreshView
                .getLoadingLayoutProxy(includeStart, includeEnd);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        includeStart = false;
        includeEnd = true;
        footerView = pullToRefreshView
                .getLoadingLayoutProxy(includeStart, includeEnd);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }


    @Override
    public void initListener() {
        pullToRefreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Both pull directions land here; initData tells them apart.
                        initData();
                    }
                });
        pullToRefreshView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Looks the row up through the adapter view and passes only its softId on
                        // to AppDetailActivity.
                        KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) adapterView.getItemAtPosition(position);
                        Intent intent = new Intent(context, AppDetailActivity.class);
                        intent.putExtra("softId", appInfo.softId);
                        startActivity(intent);
                    }
                });
    }
    @Override
    public void initData() {
        TreeMap<String,String> params = new TreeMap<>();
        // Example: no adapter yet, so page 1 is sent with pagesize 7; pulling up then sends page
        // 2, pulling down sends page 1 again. With an adapter and a mode matching neither branch,
        // the request carries an empty map.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }
        else if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
            page++;
            int pagersize = 7;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }
        // Passes this fragment as the callback so the reply reaches onRequestFinish.
        NetUtils.requestData("http://c.server.example/gameboxttsf/getInfo?RootID=288&",params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    /**
     * Last scanned text, written in onActivityResult; hidden inside onRequestFinish by its
     * parameter of the same name.
     */
    String result;

    @Override
    public void onRequestFinish(String result) {
        boolean reloaded = reload;
        reload = false;
        // datas stays null when parsing fails or the reply has no data field.
        KpyxBean kpyxBeank= JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if(kpyxBeank!=null){
            datas = kpyxBeank.data;
        }
        if(appListAdapter == null){
            if(datas == null){
                stateLayout.showFailView();
            }else if(datas.isEmpty()){
                stateLayout.showEmptyView();
            }else{
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Shown even when filtering emptied the list.
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }else if(datas == null||datas.isEmpty()){
            // A pull-up that brings no rows gives its page back.
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }else{
            // Later null or empty replies are ignored; otherwise a pull-down clears existing rows
            // before adding and a pull-up just appends, both after the first load's filtering.
            KpyxBean.dropEntriesWithoutAddress(datas);
            if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                appListAdapter.getDatas().clear();
            }
            appListAdapter.getDatas().addAll(datas);
            appListAdapter.notifyDataSetChanged();
            // Stops the pull indicator on this path.
            pullToRefreshView.onRefreshComplete();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A local broadcast with this action and a "data" extra equal to "refresh" calls initData
        // for page 1, whatever the current pull mode.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }
    private void refresh() {
        reload = true;
        initData();
    }
    //扫码
    private static final int CAMERA_OK = 2;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only on the camera request; a denial or empty grant array does not start scanning.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_OK:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    customScan();
                }
                break;
        }
    }
    /**
     * Starts CaptureActivity for a result under REQ_CODE, received in onActivityResult.
     */
    private void customScan() {
        Intent intent=new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(intent,REQ_CODE);

    }
    private static final int REQ_CODE = 1028;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires a returned data intent with qrcode_result, not a particular resultCode; that
        // text is parsed as a URI and viewed as a browsable link in a new task when one can open it.
        if (requestCode == REQ_CODE && data != null) {
            result = data.getStringExtra("qrcode_result");
            if (result == null) {
                return;
            }
            String uriStr=result;
            Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
