/*
 * Lists apps from a fixed server query in a paged pull-to-refresh list, with header buttons that
 * scan a QR code, open search and open the download manager. initData works out the page from
 * three things: whether appListAdapter exists, the reload flag set by a local broadcast, and the
 * pull direction. onRequestFinish parses the reply and builds or updates the adapter. Here the
 * pull indicator is completed only for loads made after the adapter exists. A page is handed back
 * only when an empty reply answers a pull-up that was not a reload, and a scan result is used only
 * when the scanner returned RESULT_OK.
 */
package com.beldedex.kuxiong.fragment;

import android.Manifest;
import android.app.Activity;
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

import com.beldedex.kuxiong.AppDetailActivity;
import com.beldedex.kuxiong.MyApp;
import com.beldedex.kuxiong.R;
import com.beldedex.kuxiong.SouSuoActivity;
import com.beldedex.kuxiong.adapter.AppListAdapter;
import com.beldedex.kuxiong.bean.KpyxBean;
import com.beldedex.kuxiong.simple.activity.DownloadManagerActivity;
import com.beldedex.kuxiong.utils.JsonUtil;
import com.beldedex.kuxiong.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class DZFragments extends BaseFragments{
    private ILoadingLayout headerView; //下拉刷新head
    private ILoadingLayout footerView; //上拉加载foot

    /**
     * 下拉刷新控件
     */
    private PullToRefreshListView pullToRefreshView;
    /**
     * Null until a first reply with rows arrives; that null is how both initData and
     * onRequestFinish recognise the first load.
     */
    private AppListAdapter appListAdapter;

    /**
     * 当前页数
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
        ImageView saomiao=(ImageView)findView(R.id.saomiao);
        EditText et=(EditText)findView(R.id.et);
        ImageView down = (ImageView) findView(R.id.iv_down);

        // The scanner opens directly below API 23, or from API 23 when the camera permission is
        // already granted; otherwise it waits for the permission answer.
        saomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //客户端必须判断系统版本。如果判断<23,可以直接打开摄像头,如果大于等于23，需要配置权限
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(),
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        DZFragments.this.requestPermissions(new String[]{Manifest.permission.CAMERA},
                                CAMERA_OK);
                    }
                    else {
                        customScan();
                    }
                }else {
                    customScan();
                }

            }

        });

        // With TYPE_NULL no keyboard appears, so tapping the field only opens SouSuoActivity.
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
        // Enabling both ends lets getCurrentMode tell initData whether the user pulled down or up.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);// 设置支持上拉下拉刷新
        initHeaderViewAndFooterView();
    }

    /**
     * headerView keeps the start-end proxy so that onRequestFinish can update its last-updated
     * label later; both proxies only set their texts here.
     */
    private void initHeaderViewAndFooterView() {
        // 下拉刷新
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");// 下拉时显示
        headerView.setReleaseLabel("松开以刷新"); // 松开时显示
        headerView.setRefreshingLabel("正在刷新..."); // 正在刷新时显示

        // 上拉加载更多
        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉以加载更多");// 上拉时显示
        footerView.setReleaseLabel("松开以加载更多"); // 松开时显示
        footerView.setRefreshingLabel("正在加载更多..."); // 正在刷新时显示
    }
    /**
     * pullToRefreshView must already be set by initView; every pull, whichever end, goes through
     * initData.
     */
    @Override
    public void initListener() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });

        // The row comes from the clicked list's own adapter, and only its softId travels to
        // AppDetailActivity.
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 弹出详情Activity
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, com.beldedex.kuxiong.AppDetailActivity.class);
                intent.putExtra("softId", appInfo.softId);

                startActivity(intent);

            }
        });
    }

    /**
     * A first load, a reload or a pull-down asks for page 1, and a pull-up asks for page + 1, with
     * 7 rows each time. Example: after pages 1 and 2 are shown, page is 2; a pull-up sends page=3,
     * and a later pull-down sends page=1 and sets page back to 1. With an adapter present but no
     * reload and no recognised direction, params stays empty.
     */
    @Override
    public void initData() {
        TreeMap<String,String> params = new TreeMap<String,String>();


        if(appListAdapter == null) {// 第一次访问数据
            page = 1;
            int pagersize = 7;
            params.put("page",""+ page);
            params.put("pagesize",pagersize+"");
        }else if(reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {// 下拉刷新数据
            page = 1;
            int pagersize = 7;
            params.put("page",""+ page);
            params.put("pagesize",pagersize+"");
        }else if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){// 上拉加载更多数据
            // The increment happens before the reply arrives, so onRequestFinish has to undo it
            // when the page turns out empty.
            page++;
            int pagersize = 7;
            params.put("page",""+ page);
            params.put("pagesize",pagersize+"");
        }
        // This fixed query is the only thing that sets this fragment's list apart from
        // DMFragments' list.
        String url = "http://games.example/gameboxttsf/getInfo?RootID=288&";
        NetUtils.requestData(url,params,this);
    }



    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The first reply decides between the fail view for missing data, the empty view for no rows,
     * and the content view with a new adapter. Later replies with rows clear the old rows on a
     * reload or pull-down and then append the new ones.
     */
    @Override
    public void onRequestFinish(String json) {
        // The flag is read into a local and reset straight away, so only the reply to refresh's
        // own request is treated as a reload.
        boolean reloaded = reload;
        reload = false;

        // A parse that yields null, or a bean whose data is null, leaves datas null and counts as
        // a failure on the first load.
        KpyxBean kpyxBeank=JsonUtil.json2Bean(json,KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas = null;
        if (kpyxBeank!=null){
            datas =kpyxBeank.data;
        }
        if (appListAdapter == null) {
            if (datas == null) {
                // 展示异常UI
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                // 展示空UI
                stateLayout.showEmptyView();
            } else {
                /**
                 * 过滤掉下载地址为空或包含pan字符的app
                 */
                KpyxBean.dropEntriesWithoutAddress(datas);
                stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));//设置上一次刷新时间
            }
        } else {
            // The old rows are kept unless the reply has rows, so an empty or failed pull-down
            // leaves the list unchanged.
            if (datas != null && !datas.isEmpty()) {
                KpyxBean.dropEntriesWithoutAddress(datas);
                if(reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                pullToRefreshView.onRefreshComplete();//刷新完成
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));//设置上一次刷新时间
            } else {
                // Only an empty pull-up that was not a reload gives its page back. Example: a
                // pull-up raised page from 3 to 4, the reply is empty, and page drops back to 3;
                // after a reload page stays at 1.
                if (!reloaded && pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page--;
                }
                // Ends the pull in the empty case as well, so the indicator does not keep
                // spinning.
                pullToRefreshView.onRefreshComplete();
            }
        }



    }


    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        // Only a "data" extra equal to "refresh" triggers a reload; other messages on this action,
        // or a missing extra, are ignored.
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                if ("refresh".equals(msg)) {
                    refresh();
                }
            }
        };

        localBroadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field after unregistering means a repeated call skips the unregister.
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
    }

    /**
     * Setting reload before initData makes this request load page 1, and lets onRequestFinish
     * replace the rows even when the last pull was from the end.
     */
    private void refresh() {
        reload = true;
        initData();
    }

    /**
     * Each request code is checked by its own callback: CAMERA_OK in onRequestPermissionsResult
     * and REQ_CODE in onActivityResult.
     */
    private final static int CAMERA_OK = 0x02;
    private final static int REQ_CODE = 0x0404;
    /**
     * Keeps the text of the most recent scan.
     */
    String result;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scanner opens only when the first result is a grant; an empty result array, as in a
        // cancelled request, is skipped by the length check.
        if (requestCode == CAMERA_OK && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            customScan();

        }
    }

    /**
     * 自定义扫描界面
     */
    private void customScan() {
        // 跳转至CaptureActivity
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // Launched for a result so that the scan comes back under REQ_CODE.
        startActivityForResult(intent, REQ_CODE);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE) {
            // A cancelled scan, or one that returns no Intent, is ignored.
            if (resultCode == Activity.RESULT_OK && data != null) {
                result = data.getStringExtra("qrcode_result");
                String uriStr = result;

                // The scan text becomes a VIEW intent restricted to browsable activities and
                // started in a new task; if no app can take it, the exception is caught and
                // nothing is shown.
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
}
