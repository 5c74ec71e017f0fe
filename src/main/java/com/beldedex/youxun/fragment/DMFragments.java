/*
 * Shows a paged, pull-to-refresh list of games from a remote listing, under a header row with a
 * QR-scan button, a read-only search box and a download-manager shortcut. initView wires the
 * header and the list, and initListener routes both pull gestures to initData and item taps to the
 * detail screen. initData builds page parameters for NetUtils, and the reply is handled in
 * onRequestFinish, which parses it and either builds the adapter on the first good load or merges
 * rows into it. The shared fields page and appListAdapter decide whether a request is a first
 * load, a reload or the next page.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldedex.youxun.AppDetailActivity;
import com.beldedex.youxun.MyApp;
import com.beldedex.youxun.R;
import com.beldedex.youxun.SouSuoActivity;
import com.beldedex.youxun.adapter.AppListAdapter;
import com.beldedex.youxun.bean.KpyxBean;
import com.beldedex.youxun.bean.KpyxBean.AppInfo;
import com.beldedex.youxun.simple.activity.DownloadManagerActivity;
import com.beldedex.youxun.utils.JsonUtil;
import com.beldedex.youxun.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class DMFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	/**
	 * Request code for the scanner screen; onActivityResult acts only on results that carry it.
	 */
	private static final int REQ_CODE = 0x404;
	/**
	 * Request code for the camera permission prompt, matched in onRequestPermissionsResult to
	 * start the scan once it is granted.
	 */
	private static final int CAMERA_OK = 2;
	private AppListAdapter appListAdapter;
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	/**
	 * Last page number requested. It is reset to 1 on a first load or pull-down and incremented on
	 * pull-up, so it counts pages asked for, not pages received.
	 */
	int page;
	@Override
	public CharSequence getTitle() {
		return  "网游";
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_rb;
	}
	/**
	 * Text returned by the most recent scan.
	 */
	String result;
	@Override
	public void initView() {
		ImageView saomiao=(ImageView) findView(R.id.saomiao);
		EditText et=(EditText) findView(R.id.et);
		ImageView down=(ImageView) findView(R.id.iv_down);
		saomiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From API level 23 on the camera permission is checked at run time. If it is
				// missing, the scan waits for onRequestPermissionsResult instead of starting here.
				if (Build.VERSION.SDK_INT >= 23){
					if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
						requestPermissions(new String[]{Manifest.permission.CAMERA},CAMERA_OK);
					}else{
						customScan();
					}
				}else {
					customScan();
				}
			}
		});
		// TYPE_NULL keeps the soft keyboard from opening, so the box only works as a button that
		// leads to the search screen.
		et.setInputType(InputType.TYPE_NULL);
		et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyApp.getApplication(), SouSuoActivity.class);
				startActivity(intent);
			}
		});
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
				startActivity(intent);
			}
		});

		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page. initData reads the current mode to tell them apart.
        pullToRefreshView.setMode(Mode.BOTH);
        // Must run after pullToRefreshView is assigned, because the labels are set through its
        // loading-layout proxies.
        initHeaderViewAndFooterView();
	}

	private void initHeaderViewAndFooterView() {
    	// The flags (true,false) select only the top loading layout and (false,true) only the
    	// bottom one, so each direction gets its own labels.
    	headerView = pullToRefreshView.getLoadingLayoutProxy(true,false);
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
		// Both pull directions call the same initData, which checks getCurrentMode to decide
		// between page 1 and the next page.
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});

		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row object is cast to AppInfo, and its softId is the only thing passed to
				// the detail screen.
				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("softId", appInfo.softId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Fixed page size of 7, sent with every request.
		int pagersize=7;
		//加载
		if(appListAdapter==null || reload || pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_START){
			reload = false;
			page=1;
			params.put("page", page+"");
			params.put("pagesize", pagersize+"");
		}else if(pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_END){
			page++;
			params.put("page", page+"");
			params.put("pagesize", pagersize+"");
		}
		// The category is fixed in the query string, and the page parameters come from params.
		NetUtils.requestData("http://games.example/gameboxttsf/getInfo?RootID=89&",params,this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// datas stays null whenever json2Bean returns null, and that case is treated as a failure
		// below.
		KpyxBean kpyxBeank= JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<AppInfo> datas=null;
        if(kpyxBeank!=null){
            datas=kpyxBeank.data;
        }
		// A later load that brings no rows still ends the pull, and a pull-up gives its page back.
		if (appListAdapter != null && (datas == null || datas.isEmpty())) {
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		// First load: null data shows the fail view, an empty list shows the empty view, and only
		// a non-empty list creates the adapter. Until then appListAdapter stays null, so the next
		// initData asks for page 1 again.
		if(appListAdapter==null){
			if(datas==null){
				stateLayout.showFailView();
			}else if(datas.isEmpty()){
				stateLayout.showEmptyView();
			}else{
				KpyxBean.dropEntriesWithoutAddress(datas);
				stateLayout.showContentView();
				// The adapter wraps the filtered list, and later pages are added to the list
				// returned by its getDatas().
				appListAdapter=new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		}else if(datas != null && !datas.isEmpty()){
			KpyxBean.dropEntriesWithoutAddress(datas);
			if (page == 1) {
				appListAdapter.getDatas().clear();
			}
			appListAdapter.getDatas().addAll(datas);
			appListAdapter.notifyDataSetChanged();
			// Ends the loading state of whichever header or footer triggered this request.
			pullToRefreshView.onRefreshComplete();
			headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		// A local broadcast with this action and the data extra "refresh" reruns initData for
		// page 1.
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
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
		super.onDestroyView();
	}

	private void refresh() {
		reload = true;
		initData();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The scan starts only if the first grant result is PERMISSION_GRANTED. A denial or an
		// empty result does nothing.
		if(requestCode==CAMERA_OK) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				customScan();
			}
		}
	}
	/**
	 * 自定义扫描界面
	 */
	private void customScan() {
		Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
		startActivityForResult(intent, REQ_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanned text is parsed as a URI and sent out as a browsable VIEW intent in a new
		// task, so any app that handles that URI may open it.
		if (requestCode == REQ_CODE) {
			if (data != null) {
				result = data.getStringExtra("qrcode_result");
				if (result == null) {
					return;
				}
				String uriStr = result;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app opens this text as a link, so nothing is opened.
				}
			}}
	}

}
