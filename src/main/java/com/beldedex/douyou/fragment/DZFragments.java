/*
 * Lists single-player apps from a network endpoint, seven rows per page, with pull-down to reload,
 * pull-up for more, and a header bar whose scan, search and download controls open other screens.
 * Pulls and a "refresh" local broadcast both end in initData, which picks the page and sends the
 * request; onRequestFinish parses the reply. initData and onRequestFinish share page and reload.
 * reload makes the next request go back to page 1 and clear the old rows, and it lasts for one
 * reply only. A QR scan result is opened as a link once the camera permission is granted.
 */
package com.beldedex.douyou.fragment;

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
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldedex.douyou.AppDetailActivity;
import com.beldedex.douyou.MyApp;
import com.beldedex.douyou.R;
import com.beldedex.douyou.SouSuoActivity;
import com.beldedex.douyou.adapter.AppListAdapter;
import com.beldedex.douyou.bean.KpyxBean;
import com.beldedex.douyou.bean.KpyxBean.AppInfo;
import com.beldedex.douyou.simple.activity.DownloadManagerActivity;
import com.beldedex.douyou.utils.JsonUtil;
import com.beldedex.douyou.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class DZFragments extends BaseFragments {

    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private AppListAdapter appListAdapter;
    /**
     * Kept so the instance registered in onActivityCreated can be unregistered in onDestroyView.
     */
    private BroadcastReceiver mItemViewListClickReceiver;
    /**
     * Page number of the latest request: 1 after a first load, refresh or pull-down, and one
     * higher per pull-up unless that pull-up came back empty.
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
        ImageView saomiao=(ImageView) findView(R.id.saomiao);
        EditText et = (EditText) findView(R.id.et);
        ImageView down= (ImageView) findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // On API 23 and up the scan waits for a camera grant if the permission is not yet
                // held. Older versions go straight to customScan.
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




        // With TYPE_NULL no soft keyboard appears, so the box acts only as a button that opens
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


        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH lets the list be pulled from either end. The direction is read back with
        // getCurrentMode to choose between reload and load more.
        pullToRefreshView.setMode(Mode.BOTH);

        initHeaderViewAndFooterView();
    }


    private void initHeaderViewAndFooterView() {
        // One proxy is taken for the header only and one for the footer only, so pull-down and
        // pull-up show different labels.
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
        pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull, up or down, goes through initData; the mode at that moment decides
                // which page is asked for.
                initData();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds KpyxBean.AppInfo rows, and the softId of the tapped one goes
                // to AppDetailActivity.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();
        // Page 1 is requested while there is no adapter, during a refresh, or on a pull-down. A
        // pull-up increments page first, so from page 2 it asks for 3. Each request asks for seven
        // rows; when no branch applies, no paging keys are sent.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
            page++;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // The fragment itself is passed as the callback, and its onRequestFinish receives the
        // reply text.
        NetUtils.requestData("http://api.example/gameboxttsf/getInfo?RootID=288&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // reload is copied and reset before parsing, so only the reply to a refresh sees it as
        // true.
        boolean reloaded = reload;
        reload = false;
        // datas stays null when the JSON cannot be turned into a KpyxBean or carries no data list.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // With no adapter yet, the reply decides among the fail view for null, the empty view for
        // no rows, or a new adapter with content. A failed first load keeps the adapter null, so
        // the next request starts from page 1 again.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                // Rows go through KpyxBean.dropEntriesWithoutAddress before they reach the
                // adapter.
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // The header label shows when the list last got rows; in Android's DateFormat, kk
                // is the hour as 1 to 24.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            if (datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // A reply to a refresh or a pull-down replaces the shown rows, while a pull-up's
                // rows are appended after them.
                if (reloaded || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            } else if (!reloaded && pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
                page--;
            }
            // The pull indicator is ended here once an adapter exists, whether the reply brought
            // rows or not.
            pullToRefreshView.onRefreshComplete();
        }
    }

    // 注册广播
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                if ("refresh".equals(msg)) {
                    // Any other "data" value on this action is ignored.
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        if (mItemViewListClickReceiver != null) {
            // This matches the registration in onActivityCreated. Nulling the field keeps a
            // repeated call from unregistering twice.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
        super.onDestroyView();
    }

    private void refresh() {
        // The flag must be set before initData so that the request is for page 1 whatever the last
        // pull direction was.
        reload = true;
        initData();

    }

    /**
     * Tags the camera permission request so onRequestPermissionsResult can recognise its answer.
     */
    private static final int CAMERA_OK = 0x2;
    /**
     * Tags the scan activity so onActivityResult can pick out its reply.
     */
    private static final int REQ_CODE = 0x404;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scan opens only if the camera request came back granted. An empty grant array, as
        // from a cancelled request, is ignored.
        if (CAMERA_OK == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            customScan();
        }
    }
    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // 通过startActivityForResult方法启动扫码界面
        startActivityForResult(intent, REQ_CODE);
    }
    String result;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 通过startActivityForResult以REQ_CODE启动扫码界面Activity,当返回到此界面时,根据REQ_CODE区别不同的界面
        if (requestCode == REQ_CODE && data != null) {
            // The scanned text is read from "qrcode_result", kept in result, and parsed as a URI
            // for a browsable view intent.
            result = data.getStringExtra("qrcode_result");
            String uriStr = result;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 没有可处理该内容的应用
            }

        }

    }



}
