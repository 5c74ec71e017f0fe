/*
 * Shows one category of games as a pull-to-refresh list loaded page by page from a remote endpoint
 * with a fixed RootID, topped by a search box, a download button and a QR scanner. initView wires
 * the header widgets and loading labels, initListener hooks the refresh and row-click callbacks,
 * and initData builds the page request whose response arrives in onRequestFinish. That handler
 * either creates the adapter on the first non-empty load or clears or extends the adapter's list
 * afterwards. The page field and whether appListAdapter exists together decide if a request is a
 * first load, a reload or the next page. A local "refresh" broadcast and the camera scan flow run
 * beside this cycle.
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
 * 网游
 */
public class DMFragments extends BaseFragments {
    /**
     * Serves both pull directions; its current mode tells initData and onRequestFinish whether the
     * user pulled down or up.
     */
    private PullToRefreshListView pullToRefreshView;
    /**
     * Proxy for the header loading layout only; its last-updated label is stamped after each load
     * that shows rows.
     */
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Stays null until a first response with rows arrives; while it is null, every request is
     * treated as a first load of page 1.
     */
    private AppListAdapter appListAdapter;
    /**
     * Page number last requested: set to 1 on a first load, pull-down or refresh broadcast, raised
     * by one on each pull-up and lowered again when that pull-up brings no rows.
     */
    int page;
    private boolean reloadRequested;
    private BroadcastReceiver mItemViewListClickReceiver;
    @Override
    public CharSequence getTitle() {
        return "网游";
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
                // API level 23 and above check the camera permission at runtime; when it is
                // missing, scanning resumes from onRequestPermissionsResult once it is granted,
                // while lower levels scan at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        DMFragments.this.requestPermissions(
                                new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening, so the field only acts as a tap target
        // that opens SouSuoActivity.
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
        // BOTH allows pull-down to reload and pull-up to fetch the next page; which one fired is
        // read back later through getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }
    /**
     * getLoadingLayoutProxy(true, false) addresses only the start layout and (false, true) only
     * the end layout, so the header gets the pull-down refresh texts and the footer the pull-up
     * load-more texts.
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
                            // Both directions use this one entry point; initData separates them by
                            // the current mode.
                            initData();
                    }
                });

        pullToRefreshView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The row is resolved through the adapter view, and its softId is the only
                        // detail passed on to AppDetailActivity.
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
        // Example: the first call (adapter null) sends page 1 with pagesize 7; two pull-ups then
        // send pages 2 and 3; a pull-down goes back to 1. If the adapter exists and the mode
        // matches neither branch, the map stays empty and no paging parameters are sent.
        if (appListAdapter == null || reloadRequested || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reloadRequested = false;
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
        // This fragment is passed as the callback, so the response comes back through
        // onRequestFinish.
        NetUtils.requestData("http://c.server.example/gameboxttsf/getInfo?RootID=89&",params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    /**
     * Holds the latest scanned text from onActivityResult; the parameter of the same name in
     * onRequestFinish hides it there.
     */
    String result;
    @Override
    public void onRequestFinish(String result) {
        // A failed parse or a missing data field leaves datas null, which on a first load shows
        // the fail view.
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
                // Runs even if both passes removed every row, leaving an empty list on the content
                // view.
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }else if(datas == null||datas.isEmpty()){
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }else{
            // A later response that is null or empty adds no rows; otherwise a pull-down or
            // reload replaces the current rows and a pull-up appends to them.
            KpyxBean.dropEntriesWithoutAddress(datas);
            if (page == 1) {
                appListAdapter.getDatas().clear();
            }
            appListAdapter.getDatas().addAll(datas);
            appListAdapter.notifyDataSetChanged();
            // Ends the pull indicator for this reload or next-page request.
            pullToRefreshView.onRefreshComplete();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any sender in the app that posts this action with a "data" extra of "refresh" triggers
        // initData, which then picks the page from the list's current mode.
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

    @Override
    public void onDestroyView() {
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
        super.onDestroyView();
    }
    private void refresh() {
        reloadRequested = true;
        initData();
    }

    //扫码
    private static final int CAMERA_OK = 2;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request is handled; a denial or an empty result array, as when the
        // dialog is dismissed, leaves scanning not started.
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
     * Launches CaptureActivity under REQ_CODE; its text result is handled in onActivityResult.
     */
    private void customScan() {
        Intent intent=new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(intent,REQ_CODE);

    }
    private static final int REQ_CODE = 1028;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, only that a data intent with text came back; the scanned text
        // is parsed as a URI and opened as a browsable link in a new task by whatever activity can
        // view it.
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
                // No activity can view this text.
            }
        }
    }
}
