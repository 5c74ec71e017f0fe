/*
 * Shows a paged, pull-to-refresh list of apps under a scan button, a search box and a downloads
 * button, and opens a detail screen for a tapped entry. initData sends a page request through
 * NetUtils, passing this fragment as the receiver, and onRequestFinish builds or updates the
 * adapter. A local broadcast carrying "refresh" can also reload page 1 from outside the fragment.
 * The scan button may first go through a camera permission request. That request's callback and
 * the scan screen's result are told apart by their request codes, and the scanned text is finally
 * opened as a URI.
 */
package com.beldedex.ottt.fragment;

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

import com.beldedex.ottt.AppDetailActivity;
import com.beldedex.ottt.MyApp;
import com.beldedex.ottt.R;
import com.beldedex.ottt.SouSuoActivity;
import com.beldedex.ottt.adapter.AppListAdapter;
import com.beldedex.ottt.bean.KpyxBean;
import com.beldedex.ottt.simple.activity.DownloadManagerActivity;
import com.beldedex.ottt.utils.JsonUtil;
import com.beldedex.ottt.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class YXFZFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;

    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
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
        EditText et = (EditText) findView(R.id.et);
        ImageView down = (ImageView) findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera permission is checked at run time from SDK level 23 on. If it is
                // missing, the request is made and the scan waits for onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA);
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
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
        // TYPE_NULL keeps the soft keyboard from opening, so tapping the box only opens the search
        // screen.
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
        // Mode.BOTH allows pulling from either edge. getCurrentMode then tells initData and
        // onRequestFinish whether a refresh or a next page was asked for.
        pullToRefreshView = ((PullToRefreshListView) findView(R.id.pull_to_refresh_listview));

        //设置刷新模式
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        //初始化刷新头和刷新脚
        initHeaderViewAndFooterView();
    }

    /**
     * 初始化刷新头和刷新脚
     */
    private void initHeaderViewAndFooterView() {

        boolean includeStart = true;
        boolean includeEnd  = false;
        // These proxies reach the top loading layout only (true, false) and the bottom one only
        // (false, true). headerView also shows the last-updated time.
        headerView = pullToRefreshView.getLoadingLayoutProxy(includeStart,includeEnd);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        includeStart = false;
        includeEnd  = true;
        footerView = pullToRefreshView.getLoadingLayoutProxy(includeStart,includeEnd);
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
                // Reading the row through parent resolves position against the list's own adapter,
                // so header rows added by the list do not shift the index.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId",appInfo.softId);
                startActivity(intent);
            }
        });
    }
    /**
     * Holds the last page number sent; a pull-up that brings no rows gives its page back. Example:
     * the first load sends 1, two pull-ups send 2 then 3, and a pull-down sends 1 again.
     */
    int page;
    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();

        // While no adapter exists, the request is always for the first page, whatever the mode.
        // Every page asks for 7 items.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reload = false;
            page = 1;
            int pagersize = 7;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page ++ ;
            int pagersize = 7;
            params.put("page",""+page);
            params.put("pagesize",""+pagersize);
        }
        NetUtils.requestData("http://catalog.example/gameboxttsf/getInfo?RootID=90&",params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        KpyxBean kpyxBean = JsonUtil.json2Bean(json,KpyxBean.class);
        // A reply that does not parse and a reply without a data list both leave datas null.
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBean != null) {
            datas = kpyxBean.data;
        }

        if (appListAdapter == null) {
            // Until an adapter exists, null means failure and an empty list means nothing to show.
            // Neither case sets the adapter, so the next initData asks for page 1 again.
            if(datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
            }
        } else {
            // An empty or failed later load leaves the current rows untouched, and ends the pull.
            // A pull-up gives its page back.
            if(datas == null || datas.isEmpty()) {
                if (page > 1) page--;
                pullToRefreshView.onRefreshComplete();
                return;
            }
            KpyxBean.dropEntriesWithoutAddress(datas);

            if (page == 1) {
                // Page 1, from a pull-down or a refresh, replaces the rows, while a pull-up skips
                // this and appends.
                appListAdapter.getDatas().clear();
            }

            appListAdapter.getDatas().addAll(datas);
            appListAdapter.notifyDataSetChanged();
            // Ends the spinning state that the pull started.
            pullToRefreshView.onRefreshComplete();

            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        }

    }

    //打开广播接受者
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // through that manager within the app reach it.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String msg = intent.getStringExtra("data");
                // Putting the constant first keeps a broadcast without a data extra from throwing.
                // Any other value is ignored.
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
    //接受之后的操作
    private void refresh() {
        // initData then asks for page 1, whichever way the list was last pulled.
        reload = true;
        initData();
    }
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_OK = 0x02;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_OK :
                // Only a granted first result starts the scan. A denial ends here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    customScan();
                }
                break;
        }
    }
    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // REQ_CODE ties the scan screen's result to onActivityResult.
        startActivityForResult(intent, REQ_CODE);
    }
    private static final int REQ_CODE = 1028;
    String result;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE :
                // The scanned text comes from the "qrcode_result" extra and is handed to whichever
                // app can view that URI. FLAG_ACTIVITY_NEW_TASK starts that app in a new task.
                if (data != null && data.getStringExtra("qrcode_result") != null) {
                    result = data.getStringExtra("qrcode_result");
                    String uriStr = result;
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
