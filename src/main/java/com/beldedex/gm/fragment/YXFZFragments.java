/*
 * Shows the app list for the RootID=90 endpoint with pull-down refresh and pull-up paging, plus a
 * search field, a download-manager button and a QR scan button. initData chooses the page from the
 * adapter and the pull direction, and onRequestFinish builds or extends the adapter. On every
 * response, entries with an empty Address or an Address containing "pan" are dropped before
 * they reach the adapter. Scanning asks for camera permission when needed and launches
 * CaptureActivity, and onActivityResult opens the scanned text as a URI. A local broadcast
 * carrying data "refresh" reruns initData.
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

public class YXFZFragments extends BaseFragments {


    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private AppListAdapter appListAdapter;
    /**
     * Request code that ties the CaptureActivity launch in customScan to the matching branch in
     * onActivityResult.
     */
    private static final int REQ_CODE = 0x0404;
    /**
     * Holds the last scanned text, stored before it is parsed and opened.
     */
    String result;
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public CharSequence getTitle() {
        return "应用";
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
            public void onClick(View v) {
                // The runtime camera check runs when SDK_INT is 23 or above, and below 23
                // scanning starts at once. Without permission, the request is sent with CAMERA_OK,
                // and onRequestPermissionsResult starts the scan if it is granted.
                if (Build.VERSION.SDK_INT >= 23) {//判断是否是6.0之上的版本
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);

                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }


            }
        });

        // TYPE_NULL keeps the soft keyboard from opening, so a tap on the field only opens
        // SouSuoActivity.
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


        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {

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
                initData();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KpyxBean.AppInfo app = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", app.softId);
                startActivity(intent);
            }
        });
    }


    @Override
    public void initData() {
        // 组装参数
        TreeMap<String, String> params = new TreeMap<>();
        // Having no adapter yet counts as a pull-down, so the page resets to 1 with a size of 7,
        // and a pull-up moves to the next page. With an adapter and any other mode, no paging
        // parameters are added.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            int pagersize = 7;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        }
        NetUtils.requestData("http://api.example/gameboxttsf/getInfo?RootID=90&", params, this);
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        boolean reloaded = reload;
        reload = false;
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {

                stateLayout.showEmptyView();
            } else {

                // 去掉没有下载地址的条目
                KpyxBean.dropEntriesWithoutAddress(datas);

                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // 给ListView设置适配器
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else if (datas != null && !datas.isEmpty()) {
            // A pull-down or a refresh swaps the list contents for the new page 1, and a pull-up appends
            // the received page, filtered as the first one was.
            KpyxBean.dropEntriesWithoutAddress(datas);
            if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                appListAdapter.getDatas().clear();
            }
            appListAdapter.getDatas().addAll(datas);
            appListAdapter.notifyDataSetChanged();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        } else if (page > 1) {
            // A pull-up that brings no rows gives its page back.
            page--;
        }
        // 关闭刷新事件
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered on the local broadcast manager, so only broadcasts sent with
        // this action through LocalBroadcastManager within the app reach it.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");

        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                // Only a "refresh" data extra triggers a reload. Other messages or a missing extra
                // are ignored, because calling equals on the literal accepts null.
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
    }

    /**
     * 刷新数据
     */
    private void refresh() {
        // Goes through initData, which asks for page 1 whatever the list's current mode.
        reload = true;
        initData();
    }

    /**
     * Request code for the camera permission request, kept distinct from REQ_CODE, which is used
     * for the scan result.
     */
    private static final int CAMERA_OK = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, because just the camera permission is requested. A
        // denial or an empty result array does nothing.
        if (requestCode == CAMERA_OK && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            customScan();
        }
    }

    /**
     * 打开扫码界面
     */
    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // startActivityForResult routes the scan result back to onActivityResult under REQ_CODE.
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE) {
            // A null result intent or a missing text skips opening. Otherwise the qrcode_result
            // text is parsed as a URI and opened, in a new task, by an activity that handles
            // ACTION_VIEW in the BROWSABLE category, if one exists.
            if (null != data && data.getStringExtra("qrcode_result") != null) {
                result = data.getStringExtra("qrcode_result");
                String uriStr = result;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
