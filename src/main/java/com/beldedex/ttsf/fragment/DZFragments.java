/*
 * Presents a paged, pull-to-refresh list of KpyxBean.AppInfo entries from a fixed endpoint, topped
 * by a QR scan button, a tap-only search field and a downloads shortcut. initView must run before
 * initListener, since both use pullToRefreshView. initData sends page parameters chosen from the
 * adapter state and the list's pull direction, and onRequestFinish turns the JSON into the
 * adapter's rows. A local broadcast carrying "refresh" re-runs initData. Scanning passes through a
 * camera permission check and CaptureActivity before onActivityResult opens the scanned text as a
 * URI.
 */
package com.beldedex.ttsf.fragment;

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

import com.beldedex.ttsf.AppDetailActivity;
import com.beldedex.ttsf.MyApp;
import com.beldedex.ttsf.R;
import com.beldedex.ttsf.SouSuoActivity;
import com.beldedex.ttsf.adapter.AppListAdapter;
import com.beldedex.ttsf.bean.KpyxBean;
import com.beldedex.ttsf.simple.activity.DownloadManagerActivity;
import com.beldedex.ttsf.utils.JsonUtil;
import com.beldedex.ttsf.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class DZFragments extends BaseFragments {
    /**
     * Tags the scanner launch in customScan so that onActivityResult can recognise its reply.
     */
    private final static int REQ_CODE = 0x00000404;
    /**
     * 相机权限
     */
    private static final int CAMERA_OK = 0x00000002;

    /**
     * Looked up in initView; the listeners, initData and onRequestFinish all rely on it already
     * being set.
     */
    private PullToRefreshListView pullToRefreshView;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Null means nothing has loaded yet. That makes initData send page 1 and makes onRequestFinish
     * build a fresh adapter instead of merging.
     */
    private AppListAdapter appListAdapter;
    private BroadcastReceiver mItemViewListClickReceiver;
    /** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    String result;
    /**
     * Page counter shared by all initData calls: 1 after a first load or pull-down, then one
     * higher before each pull-up.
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
        ImageView saomiao;
        saomiao = findView(R.id.saomiao);
        EditText et;
        et = findView(R.id.et);
        ImageView down;
        down = findView(R.id.iv_down);
        saomiao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // At SDK level M and above the CAMERA grant is checked at runtime; below M
                // customScan runs at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA);
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        // Without the grant, the scan waits for onRequestPermissionsResult with
                        // CAMERA_OK instead of opening now.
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
        // With TYPE_NULL the field accepts no typing and acts only as a tap target for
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
        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        // Both pull directions are enabled; getCurrentMode later tells initData whether to reload
        // or fetch the next page.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);//两头都刷,能刷新能加载
        // Needs pullToRefreshView from the line above, because the header and footer proxies are
        // taken from it.
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {

        // 下拉刷新
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);//对上部下拉视图进行设置
        headerView.setPullLabel("下拉以刷新");//用来设置在下拉控件显示的文本
        headerView.setReleaseLabel("松开以刷新");//用来设置在下拉控件显示的文本
        headerView.setRefreshingLabel("正在刷新...");//用来设置在下拉控件显示的文本

        // 上拉加载更多
        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);//对下部上拉视图进行设置
        footerView.setPullLabel("上拉以加载更多");//用来设置在上拉控件显示的文本
        footerView.setReleaseLabel("松开以加载更多");//用来设置在上拉控件显示的文本
        footerView.setRefreshingLabel("正在加载更多...");//用来设置在上拉控件显示的文本
    }

    @Override
    public void initListener() {
        //刷新监听(上拉下拉都有)
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down and pull-up share this call; initData chooses the page.
                initData();
            }
        });

        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Expects every row from AppListAdapter to be a KpyxBean.AppInfo and forwards only
                // its softId.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);

                intent.putExtra("softId", appInfo.softId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // The sorted TreeMap always yields "page" before "pagesize" when iterated.
        TreeMap<String, String> params = new TreeMap<String, String>();//模拟url?后面的数据
        // Before any adapter exists, page 1 is sent whatever the pull direction.
        if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {//第一次进入或者刷新时当前页为第一页
            reload = false;
            page = 1;
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        } else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {//加载时候
            page++;//修改页数
            int pagersize = 7;
            params.put("page", "" + page);
            params.put("pagesize", "" + pagersize);
        }
        // The fragment itself goes in as the third argument; onRequestFinish is this class's
        // override that receives JSON text.
        NetUtils.requestData("http://content.example/gameboxttsf/getInfo?RootID=288&", params, this);

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String json) {
        // If parsing yields null, datas stays null and the branches below treat that as no data.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank != null) {
            datas = kpyxBeank.data;
        }
        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        // First-load outcomes: null gives the fail view, empty gives the empty view, and either
        // way appListAdapter stays null so page 1 is requested again next time.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
                KpyxBean.dropEntriesWithoutAddress(datas);
                // Later pages are filtered by Address the same way before they are merged.
                stateLayout.showContentView();
                // The filtered list seeds the adapter; the else branch later edits it through
                // getDatas.
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                // kk here is the 1 to 24 hour field of android.text.format.DateFormat.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));

            }
        }

        else {
            // A later response that is null or empty changes nothing in the list.
            if (datas != null && !datas.isEmpty()) {
                //加载和刷新的而小区别
                KpyxBean.dropEntriesWithoutAddress(datas);
                if (page == 1) {
                    // A pull-down clears the old rows before page 1 is added, while a pull-up
                    // keeps them. For example, 7 existing rows plus 7 new ones gives 14.
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Ends the loading indicator shown for the pull gesture.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
        }
    }


    //收到刷新广播时重新加载列表
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver goes through the activity's LocalBroadcastManager, so only in-process
        // broadcasts sent through it arrive.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                // A missing "data" extra reads as null and fails this comparison without throwing.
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

    /**
     * Reuses initData, which then asks for page 1 whatever the current mode.
     */
    private void refresh() {
        reload = true;
        initData();
    }


    /**
     * 相机权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks one result because one permission was requested; a denial or an empty array keeps
        // the scanner closed.
        if (requestCode == CAMERA_OK && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            customScan();
        }
    }

    /**
     * 打开扫码界面
     */
    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // The reply comes back to onActivityResult with REQ_CODE.
        startActivityForResult(intent, REQ_CODE);
    }


    /**
     * 扫一扫成功的响应
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only replies to customScan that carry an Intent.
        if (requestCode == REQ_CODE && data != null) {
            result = data.getStringExtra("qrcode_result");
            if (result == null) {
                return;
            }
            String uriStr = result;
            // Treats the scanned text as a URI for ACTION_VIEW, limited to browsable handlers, and
            // starts the handler in a new task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(uriStr))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app opens this text as a link, so nothing is opened.
            }
        }
    }
}
