/*
 * Shows a pull-to-refresh list of game entries fetched seven at a time from a remote endpoint,
 * under a top bar that opens a QR scanner, the search screen or the download manager. initView
 * wires the bar and the list, and initListener sends pull gestures to initData and taps to the
 * detail screen. The JSON response is handled in onRequestFinish. While the adapter is null every
 * request is for page 1 and the response builds the list; after that, responses replace or extend
 * the adapter's data depending on the pull direction or a refresh. A local "refresh" broadcast
 * reruns initData, and scanned QR text is opened as a browsable link.
 */
package com.beldedex.guozi.fragment;

import android.Manifest;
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

//单机
public class DZFragments extends BaseFragments {

    /**
     * Null until the first non-empty response arrives; its presence is what separates a first load
     * from a refresh or a load-more.
     */
    private AppListAdapter appListAdapter;
    /**
     * Header and footer loading layouts; the header shows the last successful update time.
     */
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Current page number, shared by initData across calls: 1 after a first load or pull-down, one
     * higher after each pull-up.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private PullToRefreshListView pullToRefreshView;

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

                // From M on the camera permission is checked at runtime; if it is not granted it is
                // requested, and onRequestPermissionsResult starts the scan once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(),
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }

            }
        });

        // With TYPE_NULL the keyboard never opens; tapping the field opens the search screen
        // instead.
        et.setInputType(InputType.TYPE_NULL);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApp.getApplication(), com.beldedex.guozi.SouSuoActivity.class);//跳转到搜索页面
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
        // Enables both pull directions; getCurrentMode later tells initData whether to reload or
        // fetch the next page.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();

    }

    private void initHeaderViewAndFooterView() {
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
                // The tapped row's AppInfo supplies the softId the detail screen needs.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);//通过方法定位到应用一级列表条目中的绑定AppInfo
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);//传递softId
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // No adapter yet or a pull-down gives page 1; a pull-up raises the page, e.g. 1 to 2. The
        // page size is fixed at 7.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);

        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }

        // The response comes back to this fragment as the callback and is parsed in
        // onRequestFinish.
        NetUtils.requestData("http://c.downloads.example/gameboxttsf/getInfo?RootID=288&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        boolean reloaded = reload;
        reload = false;
        // A failed parse or missing list leaves datas null, and the first load then shows the fail
        // view.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class); //把json解析为对象
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) { //先判空
            datas = kpyxBeank.data;
        }
        if (appListAdapter == null) {
            if (datas == null) { //数据获取失败
                stateLayout.showFailView();
            } else if (datas.isEmpty()) { //数据是空解析
                stateLayout.showEmptyView();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Later pages pass through the same filters before they are merged.
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas); //绑定自定义数据适配器
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date())); //时间刷新
            }
        } else if (datas != null && !datas.isEmpty()) {

            // With an adapter present, a null or empty response only ends the refresh; a pull-down or a refresh clears the
            // old rows before new ones are appended, and a pull-up only appends.
            KpyxBean.dropEntriesWithoutAddress(datas);
            if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { //如果下拉刷新
                appListAdapter.getDatas().clear(); //数据列表清空
            }
            appListAdapter.getDatas().addAll(datas); //在后面添加
            appListAdapter.notifyDataSetChanged();
            // Returns the list from its refreshing state so another pull can start.
            pullToRefreshView.onRefreshComplete();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        } else {
            if (!reloaded && pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }

    }

    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
//接收刷新标识广播

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Local broadcasts with this action and data "refresh" trigger a reload through initData.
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
        super.onDestroyView();
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
    }

    private void refresh() {
        reload = true;
        initData();
    }

    /**
     * Request codes matching permission and scanner results to the calls that started them.
     */
    private static final int CAMERA_OK = 2;
    private static final int REQ_CODE = 1028;
    String result;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_OK) {
            // Scans only when the single requested camera permission was granted.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
        // The scanned text is opened as a URI in any app able to view it as a browsable link, in a
        // new task.
        if (requestCode == REQ_CODE && data != null && data.getStringExtra("qrcode_result") != null) {
            result = data.getStringExtra("qrcode_result");
            String uriStr = result;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(MyApp.getContext().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }
}
