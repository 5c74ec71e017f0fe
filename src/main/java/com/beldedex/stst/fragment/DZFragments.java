/*
 * Shows the same kind of paged app list as the other category tabs, for the category chosen by the
 * RootID value in its request, with a scan button, a search field and a download shortcut above
 * it. initView finds the views and sets both pull directions, and initListener connects the
 * refresh and item-click handlers. Every load goes through initData, whose reply arrives in
 * onRequestFinish with this fragment as the callback. A local broadcast can also start a reload,
 * and the camera scan runs from the button through the permission result to onActivityResult.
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

public class DZFragments extends BaseFragments {
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Null means nothing has loaded yet, and that is how initData and onRequestFinish spot the
     * first load.
     */
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    /**
     * Holds the last requested page. It is 0 before any load, 1 after a first load or pull-down,
     * and goes up by one on each pull-up.
     */
    int page;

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
            public void onClick(View v) {
                // For SDK versions from M on the camera permission is checked before scanning; on
                // older versions the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without the permission a request is made, and onRequestPermissionsResult
                    // starts the scan once the permission is granted.
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // 没有权限，申请权限。
                        DZFragments.this.requestPermissions(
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

        // With TYPE_NULL the field takes no typing and works as a tap target for the search
        // screen.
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
        // BOTH allows pull-down to reload and pull-up for more, and getCurrentMode inside initData
        // tells the two apart.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        boolean includeStart = true;
        boolean includeEnd = false;
        // includeStart and includeEnd choose the header layout here and the footer layout below,
        // so each gets its own labels.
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
                        // A single handler serves both directions, and initData decides the page
                        // from the current mode.
                        initData();
                    }
                });
        pullToRefreshView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The clicked item is the adapter's KpyxBean.AppInfo, and its softId is
                        // passed as an extra to the detail screen.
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
        // With no adapter, or on a pull-down, the request is for page 1. On a pull-up, page goes
        // up first: 1 becomes 2, so page=2 and pagesize=7 are sent. If neither case holds, no page
        // parameters are added.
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
        // The RootID value picks the category for this tab. NetUtils gets the params and calls
        // onRequestFinish on this fragment with the reply.
        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?RootID=288&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {
        // If parsing gives null, datas stays null and the reply counts as a failure.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(result, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // Only the first reply changes the state layout: fail when there is no data, empty for an
        // empty list, and content after filtering.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                // The filtered list becomes the adapter's list, and later pages are added to it
                // through getDatas.
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);

                headerView.setLastUpdatedLabel(DateFormat.format(
                        "yyyy-MM-dd kk:mm:ss", new Date()));
            }
        } else {
            // Once the adapter exists, a pull-down clears the list before adding the filtered reply,
            // and a pull-up appends it. If there is no new data, only the refresh indicator is
            // stopped.
            if (datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (page == 1) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                // The header shows when the list last changed, using the 1-24 hour kk field.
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
        // Any local broadcast with this action whose data extra is refresh calls initData.
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");// 一定要确定recevier的接受的地方，getStringExtra方法能拿到值
                // "refresh".equals(msg) stays false when the extra is absent, so a broadcast
                // without it is ignored.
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
     * Matches the scanner result in onActivityResult. CAMERA_OK matches the permission answer.
     */
    private static final int REQ_CODE = 0x0404;
    private static final int CAMERA_OK = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scan starts only when the first grant result is PERMISSION_GRANTED. Any other answer
        // leaves the screen unchanged.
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
        // The scanner's answer is delivered to onActivityResult under REQ_CODE.
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null data Intent are checked, not resultCode.
        if (requestCode == REQ_CODE) {
            if (data != null) {
                // The text in qrcode_result is stored in result, parsed as a URI and opened with a
                // browsable ACTION_VIEW Intent in a new task.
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
