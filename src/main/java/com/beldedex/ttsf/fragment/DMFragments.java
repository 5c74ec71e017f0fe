/*
 * Shows a paged, pull-to-refresh list of app entries fetched from a fixed endpoint, with a header
 * that has a QR scan button, a search field that only opens SouSuoActivity, and a shortcut to
 * DownloadManagerActivity. initView must run before initListener, since both use
 * pullToRefreshView. initData builds the page parameters from the shared page field and the
 * adapter state. onRequestFinish parses the JSON into KpyxBean and either creates the adapter on
 * the first load or merges into it. Scanning first checks the camera grant, then opens
 * CaptureActivity, and onActivityResult opens the scanned text as a URI.
 */
package com.beldedex.ttsf.fragment;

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

import com.beldedex.ttsf.AppDetailActivity;
import com.beldedex.ttsf.MyApp;
import com.beldedex.ttsf.R;
import com.beldedex.ttsf.SouSuoActivity;
import com.beldedex.ttsf.adapter.AppListAdapter;
import com.beldedex.ttsf.bean.KpyxBean;
import com.beldedex.ttsf.simple.activity.DownloadManagerActivity;
import com.beldedex.ttsf.utils.JsonUtil;
import com.beldedex.ttsf.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class DMFragments extends BaseFragments {
    /**
     * Request code given to startActivityForResult in customScan; onActivityResult acts only when
     * the returned code matches it.
     */
    private final static int REQ_CODE = 0x00000404;

    /**
     * 相机权限
     */
    private static final int CAMERA_OK = 0x00000002;

    /**
     * Assigned in initView; every later method dereferences it, so initView has to run first.
     */
    private PullToRefreshListView pullToRefreshView;
    /**
     * Proxy for the top loading layout; its labels are set once, and its last-updated label is
     * stamped after each successful load.
     */
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Null until the first non-empty response. initData and onRequestFinish both read null as
     * "first load", which forces page 1 and creates a new adapter.
     */
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    String result;
    /**
     * Last requested page: reset to 1 on a first load or pull-down, incremented before each
     * pull-up, so successive pull-ups send 2, then 3.
     */
    int page;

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
        ImageView saomiao;
        saomiao = findView(R.id.saomiao);
        EditText et;
        et = findView(R.id.et);
        ImageView down;
        down = findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The runtime CAMERA grant is checked on SDK level M and above; on lower levels
                // the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA);
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        // The scan continues in onRequestPermissionsResult under CAMERA_OK; the
                        // return keeps this click from opening the scanner without the grant.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                        return;
                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });
        // TYPE_NULL means the field takes no typed text, so tapping it only opens SouSuoActivity.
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
        // BOTH allows pull-down (reload page 1) and pull-up (next page); initData tells them apart
        // through getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);//两头都刷,能刷新能加载
        // Has to follow the findView above, because the loading-layout proxies come from
        // pullToRefreshView.
        initHeaderViewAndFooterView();
    }


    private void initHeaderViewAndFooterView() {
        // 下拉刷新
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);//对上部下拉视图进行设置
        headerView.setPullLabel("下拉以刷新");//用来设置在下拉控件显示的文本
        headerView.setReleaseLabel("松开以刷新");//用来设置在下拉控件显示的文本
        headerView.setRefreshingLabel("正在刷新...");//用来设置在下拉控件显示的文本

        // 上拉加载更多
        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);//对下部上拉视图进行设置
        footerView.setPullLabel("上拉以加载更多");//用来设置在上拉控件显示的文本
        footerView.setReleaseLabel("松开以加载更多");//用来设置在上拉控件显示的文本
        footerView.setRefreshingLabel("正在加载更多...");//用来设置在上拉控件显示的文本
    }

    @Override
    public void initListener() {
        //刷新监听(上拉下拉都有)
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions end up here; the page is chosen inside initData from the
                // current mode.
                initData();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes every row from AppListAdapter is a KpyxBean.AppInfo; only its
                // softId is passed on, under the "softId" extra.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);

                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // A TreeMap keeps keys sorted, so "page" is always iterated before "pagesize".
        TreeMap<String, String> params = new TreeMap<String, String>();//模拟url?后面的数据
        // A null adapter forces page 1 even on a pull-up, because nothing has loaded yet.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {//第一次进入或者刷新时当前页为第一页
            reload = false;
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {//加载时候
            page++;//修改页数
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // The fragment passes itself as the third argument; onRequestFinish is the override in
        // this class that takes JSON text.
        NetUtils.requestData("http://content.example/gameboxttsf/getInfo?RootID=89&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // A null bean leaves datas null, which means the fail view on a first load and no change
        // afterwards.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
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
        // On a first load, null shows the fail view and an empty list shows the empty view. In
        // both cases appListAdapter stays null, so the next initData again asks for page 1.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Only this first-load branch filters by Address; pages merged in the else branch
                // are added as returned.
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // In android.text.format.DateFormat, kk is the hour counted 1 to 24.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));

            }
        } else {
            // An empty or unparsed later page leaves the shown list as it was.
            if (datas != null && !datas.isEmpty()) {
                //加载和刷新的而小区别
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (page == 1) {
                    // A pull-down replaces the rows with the fresh page 1, while a pull-up
                    // appends. For example, 7 rows plus a page 2 of 7 gives 14.
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }

    //收到刷新广播时重新加载列表
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity's LocalBroadcastManager, so only broadcasts sent in-process through
        // that manager reach the receiver.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                // Comparing from the literal side means a missing "data" extra, read as null, is
                // simply ignored.
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }

    /**
     * Goes through initData, which then sends page 1 whatever the list's current mode.
     */
    private void refresh() {
        reload = true;
        initData();
    }


    /**
     * 相机权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, because a single permission was requested under
        // CAMERA_OK. A denial or an empty result array leaves the scanner closed.
        if (requestCode == CAMERA_OK && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            customScan();
        }
    }

    /**
     * 打开扫码界面
     */
    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(intent, REQ_CODE);
    }


    /**
     * 扫一扫成功的响应
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only scans started by customScan that come back with an Intent.
        if (requestCode == REQ_CODE && data != null) {
            result = data.getStringExtra("qrcode_result");
            if (result == null) {
                return;
            }
            String uriStr = result;
            // Opens the scanned text as a URI with an activity that handles ACTION_VIEW for it.
            // BROWSABLE restricts the match to activities that accept browsable intents, and
            // NEW_TASK starts it in a new task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(uriStr))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app opens this text as a link, so nothing is opened.
            }
        }
    }
}
