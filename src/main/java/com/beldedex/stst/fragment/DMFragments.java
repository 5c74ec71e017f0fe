/*
 * Shows one category of apps as a paged pull-to-refresh list, with a camera scan button, a search
 * field that acts as a button, and a shortcut to the download manager. initView finds the views
 * and sets the list to pull both ways, and initListener connects the pull and item-click handlers.
 * Every data load goes through initData, which sends a request with this fragment as the callback,
 * so the reply comes back in onRequestFinish. initView must run before initListener or initData,
 * because both use pullToRefreshView. The scan flow runs from the button through the permission
 * callback to onActivityResult.
 */
package com.beldedex.stst.fragment;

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

import com.beldedex.stst.AppDetailActivity;
import com.beldedex.stst.MyApp;
import com.beldedex.stst.R;
import com.beldedex.stst.SouSuoActivity;
import com.beldedex.stst.adapter.AppListAdapter;
import com.beldedex.stst.bean.KpyxBean;
import com.beldedex.stst.simple.activity.DownloadManagerActivity;
import com.beldedex.stst.utils.JsonUtil;
import com.beldedex.stst.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class DMFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Stays null until the first non-empty reply, and both initData and onRequestFinish read null
     * as "first load".
     */
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    /**
     * Last page number requested. It starts at 0, a first load or pull-down sets it to 1, and each
     * pull-up adds one.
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
        ImageView saomiao = (ImageView) findView(R.id.saomiao);
        EditText et = (EditText) findView(R.id.et);
        ImageView down = (ImageView) findView(R.id.iv_down);

        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API level M on the camera permission is checked at runtime; on older versions
                // the scanner opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If the permission is missing, the answer arrives in
                    // onRequestPermissionsResult under CAMERA_OK, which starts the scan there.
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // 没有权限，申请权限。

                        DMFragments.this.requestPermissions(
                                new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                    } else {
                        //条码扫描
                        customScan();
                    }
                } else {
                    customScan();
                }

            }
        });

        // TYPE_NULL gives the field no text input, so a tap only opens the search screen.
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
        // BOTH turns on pull-from-start (reload) and pull-from-end (next page), and initData tells
        // them apart with getCurrentMode.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        boolean includeStart = true;
        boolean includeEnd = false;
        // The two flags pick which loading layout the proxy controls: the start side only here for
        // the header, and the end side only below for the footer.
        headerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        includeStart = false;
        includeEnd = true;
        footerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }

    @Override
    public void initListener() {
        pullToRefreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Both pull directions land here, and initData reads the current mode to
                        // choose between reload and next page.
                        initData();
                    }
                });
        pullToRefreshView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Items are the KpyxBean.AppInfo objects held by the adapter, and their
                        // softId tells the detail screen which app to show.
                        KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent
                                .getItemAtPosition(position);
                        Intent intent = new Intent(context, AppDetailActivity.class);
                        intent.putExtra("softId", appInfo.softId);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void initData() {
        int pagersize = 7;//默认大小
        TreeMap<String, String> params = new TreeMap<String, String>();
        // A first load or a pull-down asks for page 1, and a pull-up asks for the next page. For
        // example, after the first load page is 1, one pull-up sends page=2 with pagesize=7, and
        // the next sends page=3. If the adapter exists and the mode is neither, params stays
        // empty.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reload = false;
            //上传给服务器的参数  默认第一页
            page = 1;
            int num = page;//页数
            params.put("page", num + "");
            params.put("pagesize", pagersize + "");
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            params.put("page", page + "");
            params.put("pagesize", pagersize + "");
        }
        // The RootID value in the query picks this tab's category, the params map goes with it,
        // and the reply comes back to onRequestFinish.
        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?RootID=89&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {
        // A null bean or a null data list is treated as a failed request.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // The first reply sets the screen state: null data shows the fail view, an empty list
        // shows the empty view, and anything else is filtered and then used to create the adapter.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // The content view is shown even if both filters removed every entry.
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);

                // In Android's DateFormat, kk is the hour field that runs from 1 to 24.
                headerView.setLastUpdatedLabel(DateFormat.format(
                        "yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            // For later replies, a pull-down replaces the items and a pull-up appends them, and
            // the Address filters are not applied. An empty or failed reply only ends the pull,
            // and page keeps the value initData already gave it.
            if (datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (page == 1) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Ends the pull animation that the header or footer started.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format(
                        "yyyy-MM-dd kk:mm:ss", new Date()));
            } else {
                // A pull-up that brings no rows gives its page back.
                if (page > 1) {
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //创建本地广播管理者
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // 定义过滤器
        IntentFilter intentFilter = new IntentFilter();
        // A local broadcast with this action and a data extra equal to refresh reloads the list
        // through initData.
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");// 一定要确定recevier的接受的地方，getStringExtra方法能拿到值
                // Putting the literal first means a missing extra (null) is simply ignored.
                if ("refresh".equals(msg)) {
                    refresh();//刷新数据
                }
            }
        };
        // 将该BroadcastReceiver注册到LocalBroadcastManager中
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

    String result;
    /**
     * The request code that ties the scanner's result back to onActivityResult. CAMERA_OK does the
     * same for the permission request.
     */
    private static final int REQ_CODE = 0x0404;
    private static final int CAMERA_OK = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only CAMERA_OK is handled. A denial or an empty grant array does nothing, so the user
        // has to tap scan again.
        switch (requestCode) {
            case CAMERA_OK:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//用户同意使用
                    customScan();
                }
                break;
        }
    }

    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // The scanned text comes back through onActivityResult with REQ_CODE.
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any non-null data under REQ_CODE is handled.
        if (requestCode == REQ_CODE) {
            if (data != null) {
                // The qrcode_result text is kept in the result field and opened as a URI by any
                // app that handles ACTION_VIEW in the browsable category. NEW_TASK starts that app
                // in its own task.
                result = data.getStringExtra("qrcode_result");
                if (result == null) {
                    return;
                }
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
        }
    }
}
