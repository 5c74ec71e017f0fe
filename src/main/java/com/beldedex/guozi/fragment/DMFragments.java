/*
 * Shows a pull-to-refresh list of game entries fetched page by page from a remote endpoint, under
 * a top bar whose scan icon opens a QR scanner, whose text field opens search and whose download
 * icon opens the download manager. initView wires the bar and the list, and initListener sends
 * pull gestures to initData and item taps to the detail screen. initData sends a request, and
 * onRequestFinish handles the JSON text. The adapter field marks whether the first page has
 * arrived: while it is null every request is for page 1 and the response builds the list, and
 * after that responses are merged into the adapter's data. A local broadcast carrying "refresh"
 * reruns initData, and scanned QR text is opened as a browsable link.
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

//网游
public class DMFragments extends BaseFragments {

    /**
     * Stays null until the first non-empty response; initData and onRequestFinish both branch on
     * it to tell a first load from a later refresh or load-more.
     */
    private AppListAdapter appListAdapter;
    /**
     * Proxies for the top and bottom loading layouts, set in initHeaderViewAndFooterView; the
     * header also shows the last update time after each successful load.
     */
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Page number of the last request: reset to 1 on a first load or pull-down, raised by one on
     * each pull-up.
     */
    int page;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    private PullToRefreshListView pullToRefreshView;
    private BroadcastReceiver mItemViewListClickReceiver;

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

                // From M onward the camera permission is checked first; if it is missing it
                // is requested with CAMERA_OK, and scanning starts from onRequestPermissionsResult
                // once it is granted.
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

        // TYPE_NULL keeps the soft keyboard closed, so the field acts only as a tap target that
        // opens the search screen.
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
        // BOTH allows pulling from the top (reload) and from the bottom (next page); initData
        // reads getCurrentMode to tell which one fired.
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
                // The cast relies on the adapter being built from KpyxBean.AppInfo lists; the
                // softId extra tells the detail screen which entry to show.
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
        // Example: the first call with no adapter sends page=1, two pull-ups then send page=2 and
        // page=3, and a pull-down sends page=1 again; every request asks for 7 items.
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

        // The page parameters are added after the fixed query, and this fragment is passed as the
        // callback that receives the response.
        NetUtils.requestData("http://c.downloads.example/gameboxttsf/getInfo?RootID=89&", params, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        boolean reloaded = reload;
        reload = false;
        // A parse failure or a missing data list leaves datas null, which the first-load branch
        // shows as the fail view.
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
                // Pages added by later refreshes or pull-ups go through the same filtering.
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas); //绑定自定义数据适配器
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date())); //时间刷新
            }
        } else if (datas != null && !datas.isEmpty()) {

            // Once the adapter exists, a null or empty response changes nothing; otherwise a
            // pull-down replaces the list and a pull-up appends to it.
            KpyxBean.dropEntriesWithoutAddress(datas);
            if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { //如果下拉刷新
                appListAdapter.getDatas().clear(); //数据列表清空
            }
            appListAdapter.getDatas().addAll(datas); //在后面添加
            appListAdapter.notifyDataSetChanged();
            // Ends the pull animation so the list can be pulled again.
            pullToRefreshView.onRefreshComplete();
            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
        } else {
            if (!reloaded && pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
//接收刷新标识广播

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // A local broadcast with this action and a data extra of "refresh" calls initData
        // for page 1, whatever the current mode.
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

    private void refresh() {
        reload = true;
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
    }

    /**
     * CAMERA_OK links the permission request to onRequestPermissionsResult; REQ_CODE links the
     * scanner launch to onActivityResult.
     */
    private static final int CAMERA_OK = 2;
    private static final int REQ_CODE = 1028;
    String result;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_OK) {
            // Only the first grant result is read, since the request asks for the camera
            // permission alone.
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
        // The scanned text is parsed as a URI and offered to any app that can view it as a
        // browsable link; NEW_TASK starts that app in its own task.
        if (requestCode == REQ_CODE && data != null) {
            result = data.getStringExtra("qrcode_result");
            String uriStr = result;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open the scanned text.
            }
        }
    }
}
