/*
 * Shows a paged app list for one root category below a bar with a scan button, a search field and
 * a downloads button. The scan button asks for the camera permission on API 23 and up before
 * starting the scanner, then opens the scanned text as a link. A local broadcast whose "data"
 * extra is "refresh" calls refresh, which sets the reload flag that initData reads and clears to
 * request page 1. initData and onRequestFinish share the page counter: it is advanced before a
 * pull-up request and stepped back on an empty reply. Each non-empty reply goes through
 * KpyxBean.dropEntriesWithoutAddress before it reaches the adapter, and a reply for page 1
 * replaces the rows instead of appending.
 */
package com.beldedex.youxun.fragment;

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

import com.beldedex.youxun.AppDetailActivity;
import com.beldedex.youxun.MyApp;
import com.beldedex.youxun.R;
import com.beldedex.youxun.SouSuoActivity;
import com.beldedex.youxun.adapter.AppListAdapter;
import com.beldedex.youxun.bean.KpyxBean;
import com.beldedex.youxun.simple.activity.DownloadManagerActivity;
import com.beldedex.youxun.utils.JsonUtil;
import com.beldedex.youxun.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class YXFZFragments extends BaseFragments
{
    /**
     * Number of the last page requested; 0 until the first initData call sets it to 1.
     */
    int page;
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;//头
    private ILoadingLayout footerView;//底
    /**
     * Null until the first non-empty reply; this null test separates the first load from later
     * ones in initData and onRequestFinish.
     */
    private AppListAdapter appListAdapter;
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, on the app's local
     * broadcast manager only.
     */
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    //扫一扫
    private static final int REQ_CODE = 0x00000404;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_OK = 0x00000002;
    /**
     * Last scanned text; it is written and read only inside onActivityResult.
     */
    String result;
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
        //搜索
        EditText et = (EditText) findView(R.id.et);
        //下载
        ImageView iv_down = (ImageView) findView(R.id.iv_down);

        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the camera permission is granted at run time, so the scan waits for
                // the prompt unless the permission is already held; older versions grant it at
                // install and scan at once.
                if(Build.VERSION.SDK_INT >= 23){
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_OK);
                    } else {
                        customScan();
                    }
                }else{
                    customScan();
                }
            }
        });

        // TYPE_NULL stops the soft keyboard from editing the field, so a tap only opens the search
        // screen.
        et.setInputType(InputType.TYPE_NULL);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyApp.getApplication(), SouSuoActivity.class);
                startActivity(intent);
            }
        });

        iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
                startActivity(intent);
            }
        });

        //获取引用控件
        pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        //设置刷新模式
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {
        // Separate label proxies for the start and end loading views let pull-down and pull-up
        // show their own texts.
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
        //刷新
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions land here; initData reads the current mode to tell a reload
                // from a load-more.
                initData();
            }
        });

        //点击事件
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is the AppInfo the adapter holds; only its softId goes to the
                // detail screen.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId",appInfo.softId);
                startActivity(intent);
            }
        });

    }


    @Override
    public void initData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // reload forces page 1 whatever getCurrentMode reports, and it is cleared at once so only
        // this one request is affected. Example: after pages 1 to 3, a pull-up sends page=4,
        // pagesize=7, while a pull-down or a broadcast refresh sends page=1.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            reload = false;
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page = page + 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // The base query already ends in "&" and carries the root id; this fragment is passed as
        // the callback for the reply.
        NetUtils.requestData("http://games.example/gameboxttsf/getInfo?RootID=90&", params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String responseBody) {
        // A null bean and a null data field both leave datas null, which the first load treats as
        // a failure.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(responseBody,KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if(kpyxBeank != null)
        {
            datas = kpyxBeank.data;
        }
        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            // Example: a pull-up asked for page 4 and got nothing, so page drops back to 3 and the
            // next pull-up asks for 4 again; page 1 is never lowered.
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        if(appListAdapter == null)
        {
            // Only a non-empty first reply creates the adapter, so after a fail or empty view the
            // next initData asks for page 1 again.
            if(datas == null)
            {
                stateLayout.showFailView();
            }
            else if(datas.isEmpty())
            {
                stateLayout.showEmptyView();
            }
            else
            {
                //去掉地址为空或地址含 "pan" 的条目
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                // The adapter is built from the list after it has gone through
                // dropEntriesWithoutAddress.
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
        else
        {
            if(datas != null && datas.isEmpty() == false)
            {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // This checks page rather than the pull mode, so a broadcast reload, which always
                // sets page to 1, also replaces the rows instead of appending them.
                if (page == 1)//从头部刷新（下拉刷新）
                {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same activity-based lookup is repeated in onDestroyView, so the receiver is removed
        // from the manager it was added to.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                // Only the exact value "refresh" triggers a reload; other values and a missing
                // extra are ignored.
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated, so each view lifetime adds one
        // receiver and removes it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }

    /**
     * The flag must be set before initData runs, because initData reads it to choose page 1.
     */
    private void refresh() {
        reload = true;
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_OK) {
            // The scan starts only when the first result is a grant; a denial or an empty result
            // array from an interrupted prompt does nothing.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                customScan();
            }
        }
    }

    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(),
                CaptureActivity.class);
        // The scanner's reply comes back to onActivityResult under REQ_CODE.
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE) {
            // A cancelled scan may return no Intent, and a returned one may lack the
            // "qrcode_result" text; in both cases nothing is opened.
            if(data != null){
                result = data.getStringExtra("qrcode_result");
                if (result == null) {
                    return;
                }
                String uriStr = result;
                // The scanned text is parsed as a URI and offered only to activities that accept
                // the BROWSABLE category; NEW_TASK starts the target in its own task.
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
