/*
 * Drives the main app screen, with a search box and a download button that open other screens, a
 * camera scan button whose result is opened as a link, and a paged app list. The list reloads on
 * pull-down, grows on pull-up and can also be reloaded by a local broadcast. The list flow runs
 * from a pull or a broadcast into initData, which sets the page and sends the request, and then to
 * onRequestFinish, which builds or updates the adapter. The reload flag links those steps: refresh
 * sets it, initData reads it to force page 1, and onRequestFinish consumes it to clear the old
 * rows. The scan flow goes from the click through the camera permission check to CaptureActivity,
 * and back through onActivityResult.
 */
package com.beldedex.kuaikuai.fragment;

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

import com.beldedex.kuaikuai.AppDetailActivity;
import com.beldedex.kuaikuai.MyApp;
import com.beldedex.kuaikuai.R;
import com.beldedex.kuaikuai.SouSuoActivity;
import com.beldedex.kuaikuai.adapter.AppListAdapter;
import com.beldedex.kuaikuai.bean.KpyxBean;
import com.beldedex.kuaikuai.simple.activity.DownloadManagerActivity;
import com.beldedex.kuaikuai.utils.JsonUtil;
import com.beldedex.kuaikuai.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class YXFZFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout footerView;
    private ILoadingLayout headerView;
    private AppListAdapter appListAdapter;
    /**
     * Request code that ties the permission answer in onRequestPermissionsResult to the camera
     * request made by the scan button.
     */
    private static final int CAMERA_OK = 2;
    /**
     * Request code that lets onActivityResult pick out the reply from CaptureActivity.
     */
    private static final int REQ_CODE = 1028;
    /**
     * Last scanned text, kept after onActivityResult reads it from the reply.
     */
    String result;
    /**
     * Last page asked for, counted from 1. A first load, a pull-down or a broadcast reload sets it
     * to 1, and each pull-up raises it by one.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    /**
     * Registered in onActivityCreated, then unregistered and nulled in onDestroyView; the null
     * check there keeps a second destroy from unregistering twice.
     */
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
        //扫描
        ImageView saomiao = (ImageView) findView(R.id.saomiao);
        //输入框
        final EditText et = (EditText) findView(R.id.et);
        //下载
        ImageView down = (ImageView) findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission requests exist only from API 23. Below that the camera
                // permission is granted at install, so scanning starts at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The fragment's own requestPermissions sends the answer to this
                        // fragment's onRequestPermissionsResult, tagged with CAMERA_OK.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening, so the box only acts as a button that
        // opens the search screen.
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
        // BOTH lets the header and the footer each start a refresh; initData tells them apart
        // through getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // The (true, false) proxy covers only the header loading layout and (false, true) only the
        // footer, so each gets its own labels.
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
                // The adapter holds KpyxBean.AppInfo rows, so this cast holds; softId is the only
                // value passed to the detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                //加载详情界面
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<>();
        String url = "http://api.appcatalog.example/gameboxttsf/getInfo?RootID=90&";
        // A broadcast reload involves no pull, so the flag is checked before the mode to keep it
        // on page 1. Without an adapter, every request is also page 1.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            // Seven rows per page: after the first load, a second pull-up asks for page 3 with a
            // size of 7.
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {

            page = page + 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // The reply comes back to onRequestFinish, with this fragment as the callback.
        NetUtils.requestData(url, params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {
        // The flag is read and cleared before parsing, so it applies only to the first reply after
        // refresh, even when that reply is empty or fails.
        boolean reloaded = reload;
        reload = false;
        // A null bean or a null data list leaves datas null, which counts as a failure.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        //判断是否第一次下载数据
        if (appListAdapter == null) {
            // Only the first reply chooses among the state views; once the adapter exists, a
            // failed reply just stops the refresh animation.
            if (datas == null) {
                //说明失败了
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                //说明数据为空
                stateLayout.showEmptyView();
            } else {
                // The batch goes through KpyxBean.dropEntriesWithoutAddress before the adapter is
                // built on that same list.
                KpyxBean.dropEntriesWithoutAddress(datas);
                //说明数据正常 显示内容
                stateLayout.showContentView();
                //把数据传递给listview
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            //判断请求的数据是否有数据
            if (datas == null || datas.isEmpty()) {
                // A pull-up that brings no rows gives its page back.
                if (page > 1) {
                    // Say page 3 was requested and came back empty: page drops to 2, so the next
                    // pull-up asks for 3 again. Page 1 stays at 1.
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
                return;
            }
            //如果是下拉刷新的话 须先把原数据清空
            if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                appListAdapter.getDatas().clear();
            }
            // New rows pass through the same KpyxBean call as the first batch before they join the
            // list.
            KpyxBean.dropEntriesWithoutAddress(datas);
            //把新的数据添加到原数据集合中
            appListAdapter.getDatas().addAll(datas);
            // The list is changed in place, so the adapter has to be told to redraw.
            appListAdapter.notifyDataSetChanged();
            //刷新完成时 释放掉刷新的动画
            pullToRefreshView.onRefreshComplete();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Local broadcasts stay inside the app. Any sender in it that uses this action with a data
        // extra of refresh reloads the list.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                // Any other data value is ignored, and calling equals on the literal means a
                // missing extra simply fails the test.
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

        // The flag must be set before initData, which reads it to choose page 1.
        reload = true;
        initData();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_OK) {
            // An empty grantResults means the request was cancelled. Only an explicit grant starts
            // the scan; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                customScan();
            }
        }
    }

    private void customScan() {
        Intent openCameraIntent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // Started for a result with REQ_CODE, so onActivityResult can pick out the scanner's
        // answer.
        startActivityForResult(openCameraIntent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE) {
            if (data != null) {
                // The scanner returns its text in the qrcode_result extra. resultCode is not
                // checked, so any reply that carries that extra is used.
                result = data.getStringExtra("qrcode_result");
                if (result == null) {
                    return;
                }
                String uriStr = result;
                // The scanned text is parsed as a URI and offered to any browsable handler;
                // NEW_TASK starts that handler in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uriStr))
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Scanned text that no installed app can view ends up here and is only logged,
                    // and the user stays on this screen.
                    e.printStackTrace();
                }
            }
        }
    }
}
