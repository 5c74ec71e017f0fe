/*
 * Shows a paged, pull-to-refresh list of app entries for one tab, under a header with a QR scanner
 * button, a search field and a download shortcut. initView wires the header and the list, and
 * initListener hooks pull gestures and item taps. initData builds the page parameters and passes
 * this fragment to NetUtils.requestData as the callback, so the reply arrives in onRequestFinish.
 * The fields page and appListAdapter carry state between those calls; a null adapter means nothing
 * has been shown yet. A local broadcast whose data extra is "refresh" reruns initData, and a
 * scanned QR result is opened as a URI.
 */
package com.beldedex.stnn.fragment;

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

import com.beldedex.stnn.AppDetailActivity;
import com.beldedex.stnn.MyApp;
import com.beldedex.stnn.R;
import com.beldedex.stnn.SouSuoActivity;
import com.beldedex.stnn.adapter.AppListAdapter;
import com.beldedex.stnn.bean.KpyxBean;
import com.beldedex.stnn.bean.KpyxBean.AppInfo;
import com.beldedex.stnn.simple.activity.DownloadManagerActivity;
import com.beldedex.stnn.utils.JsonUtil;
import com.beldedex.stnn.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class DMFragments extends BaseFragments {
    @Override
    public CharSequence getTitle() {
        return "网游";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_rb;
    }
    private PullToRefreshListView pullToRefreshView;

    /**
     * Stays null until the first non-empty reply is shown; initData and onRequestFinish both read
     * null as "first load", so nothing else may assign it.
     */
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    /**
     * Header (pull-down) loading layout; its last-updated label is stamped after each successful
     * load.
     */
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    @Override
    public void initView() {
        ImageView saomiao = (ImageView) findView(R.id.saomiao);
        final EditText et = (EditText) findView(R.id.et);
        ImageView down = (ImageView) findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera permission is checked at run time from API level 23 on; otherwise
                // the scanner is opened directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives in onRequestPermissionsResult under CAMERA_OK, which
                        // opens the scanner only if the permission was granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);

                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening, so a tap on the field only runs the
        // click listener that opens the search screen.
        et.setInputType(InputType.TYPE_NULL);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyApp.getApplication(), SouSuoActivity.class);
                startActivity( intent);

            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
                startActivity( intent);
            }
        });
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page;
        // initData reads the current mode to tell which gesture fired.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {

        // The flags (true, false) select only the start (header) layout, and (false, true) on the
        // footer line selects only the end layout.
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
                // Both pull directions land here; initData separates them through getCurrentMode.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is filled with AppInfo items, and the tapped item's softId is the only
                // value passed to the detail screen.
                AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);

                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }
    /**
     * Last page number requested: reset to 1 on a reload and raised by one before each load-more
     * request.
     */
    int page;
    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // A null adapter forces page 1 even on a pull-up, since nothing is loaded yet. Example:
        // the first load sends page=1, pagesize=7; two pull-ups send page=2, then page=3; a
        // pull-down sends page=1 again.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reload = false;
            page = 1;
            int pagersize = 7;
            params.put("page", page+"");
            params.put("pagesize", pagersize+"");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            int pagersize = 7;
            params.put("page", page+"");
            params.put("pagesize", pagersize+"");
        }

        // TreeMap keeps the keys sorted, so page is ordered before pagesize; the reply comes back
        // through onRequestFinish on this fragment.
        NetUtils.requestData("http://c.appstore.example/gameboxttsf/getInfo?RootID=89&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // A null bean and a bean whose data list is null both leave datas null, which counts as a
        // failed load below.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<AppInfo> datas = null;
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
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else {
                if (datas.isEmpty()) {
                    stateLayout.showEmptyView();
                } else {
                    KpyxBean.dropEntriesWithoutAddress(datas);
                    stateLayout.showContentView();

                    // The adapter is created only here; after this, every reply takes the else
                    // branch and edits its list.
                    appListAdapter = new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);

                    // kk is the 1–24 hour field, so a load at midnight is labelled with hour 24.
                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                }
            }
        } else {
            // A null or empty reply leaves the shown list exactly as it was.
            if (datas != null && !datas.isEmpty()) {
                // Pull-down replaces the list with page 1; pull-up keeps existing rows and appends
                // the new page below them.
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (page == 1) {
                    appListAdapter.getDatas().clear();
                }

                // The new items go into the list that getDatas returns, and notifyDataSetChanged
                // then redraws the rows.
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Ends the pull state so the header or footer stops showing its refreshing label.
                pullToRefreshView.onRefreshComplete();

                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any sender in this app that broadcasts CART_BROADCAST with data "refresh" triggers a
        // reload of this list.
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
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }

    private void refresh() {

        // Runs outside a pull gesture, so page 1 is asked for whichever mode the list reports at
        // that moment.
        reload = true;
        initData();
    }
    /**
     * Text of the last scanned QR code, kept after onActivityResult.
     */
    String result;
    /**
     * Marks scanner results so onActivityResult can recognise them.
     */
    private final static int REQ_CODE = 1028;
    /**
     * Marks the camera permission answer in onRequestPermissionsResult.
     */
    private static final int CAMERA_OK =2;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only CAMERA was requested, so the first grant result is the only one checked.
        if (requestCode == CAMERA_OK &&grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            customScan();
        }

    }

    /**
     * 默认扫码界面
     */
    private void customScan() {
        // The scanner hands back its text in the qrcode_result extra, read in onActivityResult.
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(intent, REQ_CODE);
    }

    /**
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to the scan request that carry a data Intent are handled.
        if (requestCode == REQ_CODE && data != null) {
            result = data.getStringExtra("qrcode_result");
            if (result == null) {
                return;
            }
            String uriStr = result;
            // CATEGORY_BROWSABLE limits handlers to those that accept links, and
            // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)).addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app opens this text as a link, so nothing is opened.
            }
        }
    }
}
