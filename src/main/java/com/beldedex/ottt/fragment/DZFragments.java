/*
 * Lists games from a second catalogue in pages of seven with pull-to-refresh, and has the same
 * toolbar of scanner, search field and downloads screen. After initView sets up the views and
 * initListener wires the gestures, initData builds the page request, and onRequestFinish either
 * creates the adapter from the first useful response or adds later pages to it. Which of these
 * happens depends on whether the adapter exists and on which way the list was pulled. A local
 * "refresh" broadcast reloads page 1, and a camera-permission check comes before the scan,
 * whose text is then opened as a URI.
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

public class DZFragments extends BaseFragments {
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private PullToRefreshListView pullToRefreshView;
    /**
     * Null until a first response with entries arrives, so a null value means the list has not yet
     * been filled.
     */
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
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
        ImageView saomiao = (ImageView) findView(R.id.saomiao);
        EditText et = (EditText) findView(R.id.et);
        ImageView down = (ImageView) findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The runtime camera check runs on M and later; otherwise the scanner
                // opens straight away.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    //校验是否已具有相机权限
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        //申请相机权限
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                CAMERA_OK);
                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });
        // With input type TYPE_NULL no keyboard appears, and a tap just opens the search screen.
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
        // With both directions on, getCurrentMode tells the load code whether to restart at page 1
        // or move to the next page.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);//上下拉两个功能都开通
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        //header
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
                // Pull-down and pull-up both come here; initData tells them apart by mode.
                initData();

            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are AppInfo objects, and the chosen one's softId is passed to the detail
                // activity.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);

                startActivity(intent);
            }
        });

    }

    /**
     * Shared page counter: set to 1 for a first load, a pull-down or a refresh, and raised by one
     * for a pull-up, which gives it back when no rows arrive. For example, a first load asks for 1
     * and one pull-up then asks for 2.
     */
    int page;

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // While no adapter exists, page 1 is always requested, whatever the mode.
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
        // Only the category value in the query differs from the other list screens, and the
        // response is handled in onRequestFinish.
        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?RootID=288&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // A null parse result leaves datas null, which a first load treats as failure.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // Without an adapter, this response decides between the failure, empty and content views.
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
                // "kk" gives the hour from 1 to 24 with two digits.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }

        } else {
            // Once the adapter exists, a failed or empty response leaves the list as it was, and a
            // pull-up gives its page back.
            if (datas == null || datas.isEmpty()) {
                if (page > 1) page--;
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Page 1, from a pull-down or a refresh, clears the old rows before the fresh page
                // is added; a pull-up keeps them.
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

        // Listens for local broadcasts with this action until onDestroyView. Only a "data" extra
        // equal to "refresh" triggers a reload.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                // The constant comes first, so a null extra does not match.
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
        // Only answers to the camera request made in initView are handled here, and the scanner
        // opens only if the first result is a grant.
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
     * Opens the scanner; its text returns to onActivityResult with request code 1028.
     */
    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(intent, REQ_CODE);
    }

    String result;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored, so any non-null reply to this request is acted on.
        if (requestCode == REQ_CODE && data != null && data.getStringExtra("qrcode_result") != null) {
            result = data.getStringExtra("qrcode_result");
            String uriStr = result;
            // The scanned string is opened as a browsable VIEW intent in a new task.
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
