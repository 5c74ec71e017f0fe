/*
 * Shows a pull-to-refresh list of apps from one remote catalogue, seven per page, with a scan
 * button, a search field and a downloads button above it. initView builds the list, initListener
 * hooks pull and item clicks to initData, and initData sends a page request whose JSON comes back
 * through onRequestFinish. The page counter and the adapter are shared by these two methods: a
 * null adapter means nothing has loaded yet. A local broadcast can also start a reload. The scan
 * button asks for camera permission if needed, then opens the scanner, and the scanned text is
 * opened as a link.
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

public class DMFragments extends BaseFragments {
    /**
     * Besides the labels, this header shows the time of the last successful load.
     */
    private ILoadingLayout headerView; // 下拉刷新的头部
    private ILoadingLayout footerView;
    private PullToRefreshListView pullToRefreshView;
    /**
     * Stays null until the first response holding at least one entry arrives, so both initData and
     * onRequestFinish use its nullness to tell a first load from a later one.
     */
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;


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
        ImageView saomiao = (ImageView) findView(R.id.saomiao);
        EditText et = (EditText) findView(R.id.et);
        ImageView down = (ImageView) findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Versions from M on check the camera permission here; older versions open the
                // scanner directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    //校验是否已具有相机权限
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 2 matches CAMERA_OK, so the answer reaches
                        // onRequestPermissionsResult, which opens the scanner only if access was
                        // granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });
        // TYPE_NULL keeps the keyboard from opening, so the field works only as a button that
        // opens the search screen.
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
        // Whichever direction the user pulls is read back through getCurrentMode to choose between
        // reloading page 1 and fetching the next page.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);//上下拉两个功能都开通
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The (true, false) proxy changes only the top loading layout; the (false, true) one below
        // changes only the bottom layout.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");// 刚下拉时，显示的提示
        headerView.setReleaseLabel("松开以刷新");// 下拉到一定距离时，显示的提示
        headerView.setRefreshingLabel("正在刷新...");
        // footer
        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉以加载更多");// 刚上拉时，显示的提示
        footerView.setReleaseLabel("松开以加载更多");// 上拉到一定距离时，显示的提示
        footerView.setRefreshingLabel("正在加载更多...");
    }

    @Override
    public void initListener() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions call the same method, which picks the page from the current
                // mode.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row holds a KpyxBean.AppInfo, and its softId is passed to the detail
                // screen under the key "softId".
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    /**
     * Last page number requested. It resets to 1 on a first load, a pull-down or a refresh and goes
     * up by one on each pull-up, and back by one when that pull-up brings no rows. For example, a
     * first load asks for 1, two pulls up ask for 2 and then 3, and a pull down goes back to 1.
     */
    int page;

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Until an adapter exists, every call asks for page 1, whatever the mode.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reload = false;
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {//上拉加载更多
            page += 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // The sorted params are sent with the category query, and the answer is handled in
        // onRequestFinish.
        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?RootID=89&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // If parsing yields null, datas stays null and a first load shows the failure view.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // First load: the state layout shows failure, empty or content, and only the content case
        // creates the adapter.
        if (appListAdapter == null) {
            if (datas == null) {//请求失败
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Later pages are filtered the same way before they are added.
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // With Android DateFormat, "kk" is the hour from 1 to 24.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }

        } else {
            // For later loads, a null or empty response changes nothing in the list, and a pull-up
            // gives its page back.
            if (datas == null || datas.isEmpty()) {
                if (page > 1) page--;
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Page 1, from a pull-down or a refresh, replaces the list's contents; a pull-up
                // appends the new page to the entries already shown.
                if (page == 1) {
                    // 刷新
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
        // Ends the pull, also when a later page comes back empty or fails.
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any local broadcast with this action and a "data" extra of "refresh" reloads page 1
        // through initData. The receiver is unregistered in onDestroyView.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                // Writing the constant first means a missing extra (null) does not match.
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
        reload = true;
        initData();
    }

    private static final int CAMERA_OK = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant result can be empty if the request was cancelled, so its length is checked
        // before reading the first entry.
        if (requestCode == CAMERA_OK) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                customScan();

            }
        }
    }

    /**
     * 自定义扫描二维码
     */
    private static final int REQ_CODE = 1028;

    /**
     * The scanner's result comes back to onActivityResult under request code 1028.
     */
    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(intent, REQ_CODE);
    }

    String result;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only a non-null result Intent is needed.
        if (requestCode == REQ_CODE && data != null && data.getStringExtra("qrcode_result") != null) {
            result = data.getStringExtra("qrcode_result");
            String uriStr = result;
            // The scanned text is parsed as a URI and opened with a VIEW intent in the BROWSABLE
            // category, so any app that can handle it may open it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(uriStr))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app opens this text as a link, so nothing is opened.
            }

        }
    }

}
