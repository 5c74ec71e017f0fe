/*
 * Lists app entries for the "单机" tab in pages of 7, with pull-down to reload and pull-up to
 * append, under a header offering QR scan, search and downloads. initView and initListener connect
 * the views; each pull, or a local "refresh" broadcast, calls initData, which sends page
 * parameters and gets the reply in onRequestFinish. The page counter and the adapter are the
 * shared state: while the adapter is null every request is for page 1, and the first usable reply
 * creates it. A QR scan needs the camera permission from API 23 on, and its text is then opened with
 * ACTION_VIEW.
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

public class DZFragments extends BaseFragments {
    @Override
    public CharSequence getTitle() {
        return "单机";
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_rb;
    }
    private PullToRefreshListView pullToRefreshView;

    /**
     * Null means no list has been shown yet; only onRequestFinish creates it, and initData checks
     * it to decide the page.
     */
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    /**
     * Start-side loading layout; onRequestFinish updates its last-updated time.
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
                // From API level 23 on the runtime camera permission is checked first; on older
                // levels the scanner is opened without a check.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // If permission is granted, the scan starts later from
                        // onRequestPermissionsResult; a denial does nothing further.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);

                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });
        // With TYPE_NULL no keyboard appears, so the field behaves like a button leading to the
        // search screen.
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
        // BOTH allows both gestures; getCurrentMode later reports PULL_FROM_START for a reload and
        // PULL_FROM_END for a next-page load.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {

        // (true, false) targets the header layout only, while the later (false, true) targets the
        // footer only, so each gets its own labels.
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
                // One listener serves both directions; initData picks the page from the current
                // mode.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are AppInfo entries, so the detail screen receives the tapped entry's
                // softId.
                AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);

                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }
    /**
     * Page last sent to the server; 1 after a reload, increased before each pull-up request.
     */
    int page;
    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The adapter check makes the first request page 1 whatever the gesture. Example: the
        // start sends page 1; pull-up twice sends 2 and 3; pull-down resets to 1.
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

        // Parameters go out in sorted key order, and this fragment receives the JSON in
        // onRequestFinish.
        NetUtils.requestData("http://c.appstore.example/gameboxttsf/getInfo?RootID=288&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // The bean or its data list may be null; either case leaves datas null and counts as a
        // failure on first load.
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

                    // Created once from the filtered first page; every later reply adds to its
                    // list instead.
                    appListAdapter = new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);

                    // Records the time the list was first shown, using a 1–24 hour clock via kk.
                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                }
            }
        } else {
            // An empty or failed later reply leaves the rows already shown untouched.
            if (datas != null && !datas.isEmpty()) {
                // On pull-down the old rows are cleared so page 1 replaces them; on pull-up they
                // stay and the new page is appended.
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (page == 1) {
                    appListAdapter.getDatas().clear();
                }

                // Changes the adapter's list in place, so notifyDataSetChanged is needed before
                // the rows update.
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Returns the header or footer from its refreshing state.
                pullToRefreshView.onRefreshComplete();

                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver listens only to broadcasts within this app; a "refresh" data extra reloads
        // the list.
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

        // Uses initData directly, asking for page 1 whatever mode the list currently reports.
        reload = true;
        initData();
    }
    /**
     * Holds the text from the most recent QR scan.
     */
    String result;
    /**
     * Request code for the scanner, compared in onActivityResult.
     */
    private final static int REQ_CODE = 1028;
    /**
     * Request code for the camera permission, compared in onRequestPermissionsResult.
     */
    private static final int CAMERA_OK =2;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first entry is the CAMERA result, the only permission requested.
        if (requestCode == CAMERA_OK &&grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            customScan();
        }

    }

    /**
     * 默认扫码界面
     */
    private void customScan() {
        // Opened for a result; the scanned text arrives as the qrcode_result extra.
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
        // Replies from other requests, or without data, are ignored.
        if (requestCode == REQ_CODE && data != null) {
            result = data.getStringExtra("qrcode_result");
            if (result == null) {
                return;
            }
            String uriStr = result;
            // The scanned text is parsed as a URI; only handlers that accept links can open it, in
            // a new task.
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
