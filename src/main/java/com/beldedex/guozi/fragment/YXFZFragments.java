/*
 * Lists apps from a remote endpoint in a pull-to-refresh list, seven at a time, above a bar with a
 * QR scan button, a search field and a downloads button. Pull gestures and a local "refresh"
 * broadcast all call initData, which sends the request with this fragment as the callback;
 * onRequestFinish then filters the rows and builds, replaces or extends them. Scanning first asks
 * for the camera permission where needed, then launches CaptureActivity for a result, and
 * onActivityResult opens the scanned text as a URI.
 */
package com.beldedex.guozi.fragment;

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

import com.beldedex.guozi.AppDetailActivity;
import com.beldedex.guozi.MyApp;
import com.beldedex.guozi.R;
import com.beldedex.guozi.SouSuoActivity;
import com.beldedex.guozi.adapter.AppListAdapter;
import com.beldedex.guozi.bean.KpyxBean;
import com.beldedex.guozi.simple.activity.DownloadManagerActivity;
import com.beldedex.guozi.utils.JsonUtil;
import com.beldedex.guozi.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class YXFZFragments extends BaseFragments {

    /**
     * Request code that ties the CaptureActivity launch to its reply in onActivityResult.
     */
    private static final int REQ_CODE = 1028;
    /**
     * Request code that onRequestPermissionsResult matches for the camera permission request.
     */
    private static final int CAMERA_OK = 2;
    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    /**
     * Last page requested: 1 on first load or pull-down, and incremented before each pull-up
     * request.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    String result;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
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
        ImageView saomiao = (ImageView) findView(R.id.saomiao);
        final EditText et = (EditText) findView(R.id.et);
        ImageView down = (ImageView) findView(R.id.iv_down);

        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The runtime camera check runs on API level 23 and above; on older levels the
                // scan opens directly. When the permission is missing, the scan is started later
                // from onRequestPermissionsResult instead.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });

        // TYPE_NULL keeps the field from taking typed input, so a tap works like a button that
        // opens SouSuoActivity.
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

        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The flags (true, false) address only the header and (false, true) address only the
        // footer; headerView is kept for the last-updated label.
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
                // The row is resolved through the list view's getItemAtPosition rather than an
                // adapter index, and only its softId goes to AppDetailActivity.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String,String> params = new TreeMap<String,String>();
        int pagersize = 7;
        // A first load or a pull-down asks for page 1, and a pull-up asks for the next page.
        // Example: page=1, pagesize=7, then two pull-ups send page=2 and page=3. With an adapter
        // present and neither mode active, the request goes out with no paging params.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            // 第一次加载
            page = 1;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // 加载更多
            page++;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }
        // The query uses RootID=90 where the sibling fragments use CatalogID; this fragment
        // receives the reply in onRequestFinish.
        NetUtils.requestData("http://appbox.example/gameboxttsf/getInfo?RootID=90&", params, this);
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
        // For the first reply, null data shows the fail view and an empty list shows the empty
        // view; otherwise the list is filtered before a new adapter is built over it.
        if (appListAdapter == null) {
            if (datas == null) {
                // 加载失败
                stateLayout.showFailView();
            } else {
                if (datas.isEmpty()) {
                    // 空布局，什么数据都没有
                    stateLayout.showEmptyView();
                } else {
                    //删除地址为空的app
                    KpyxBean.dropEntriesWithoutAddress(datas);
                    stateLayout.showContentView();
                    appListAdapter = new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);
                    // 更新时间
                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                }
            }
        } else {
            // Later replies that are null or empty leave the current rows alone. A pull-down or a
            // refresh clears the rows before adding; a pull-up appends the new page.
            if (datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // 清除之前的数据
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // 更新时间
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else if (page > 1) {
                // A pull-up that brings no rows gives its page back.
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver listens on the app-local broadcast manager for the CART_BROADCAST action
        // and reloads only when the "data" extra equals "refresh".
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                // Calling equals on the literal means a missing extra, which gives a null msg, is
                // simply ignored.
                if (("refresh").equals(msg)){
                    refresh();
                }
            }
        };
        localBroadcastManager.registerReceiver(mItemViewListClickReceiver,intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
    }

    private void refresh() {
        // This goes through initData, which asks for page 1 whatever the list's current mode.
        reload = true;
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_OK) {
            // The scan starts only when the first result is granted; a denial or an empty result
            // does nothing further.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                customScan();
            }
        }
    }

    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply with no data intent or no text is ignored. Otherwise the "qrcode_result" text is parsed as
        // a URI and opened in a new task by an activity that handles ACTION_VIEW with the
        // BROWSABLE category.
        if (requestCode == REQ_CODE) {
            if (data != null && data.getStringExtra("qrcode_result") != null){
                result = data.getStringExtra("qrcode_result");
                String uriStr = result;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
                        .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no activity can open the scanned text
                }
            }
        }

    }
}
