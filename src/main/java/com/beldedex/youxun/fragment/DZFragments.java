/*
 * Lists games for one fixed category in a pull-to-refresh list, with the same scan, search and
 * download header as the network-games tab. initView wires the header and list, and initListener
 * sends both pull directions to initData and item taps to the detail screen. initData chooses the
 * page and hands the request to NetUtils, and onRequestFinish parses the JSON reply and either
 * builds the adapter or merges the rows. The fields page and appListAdapter together decide
 * whether the next request is page 1 or the next page.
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

public class DZFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	/**
	 * Request code used for the scanner, checked in onActivityResult.
	 */
	private static final int REQ_CODE = 0x404;
	/**
	 * Request code for the camera permission request, checked in onRequestPermissionsResult.
	 */
	private static final int CAMERA_OK = 2;
	private AppListAdapter appListAdapter;
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	/**
	 * Highest page asked for so far. It returns to 1 on first load or pull-down and goes up by one
	 * on each pull-up, whether or not that page returned rows.
	 */
	int page;
	/**
	 * Last string delivered by the scanner.
	 */
	String result;
	@Override
	public CharSequence getTitle() {
		return  "单机";
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_rb;
	}

	@Override
	public void initView() {
		ImageView saomiao=(ImageView) findView(R.id.saomiao);
		EditText et=(EditText) findView(R.id.et);
		ImageView down=(ImageView) findView(R.id.iv_down);
		saomiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From API 23 on the camera permission is checked first. Without it, a prompt is
				// shown and onRequestPermissionsResult starts the scan on approval.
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
		// With no input type, tapping the box opens the search activity instead of a keyboard.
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
		// Pull-down and pull-up are both active. The mode that fired is read again in initData and
		// onRequestFinish.
		pullToRefreshView.setMode(Mode.BOTH);
		initHeaderViewAndFooterView();
	}

	private void initHeaderViewAndFooterView() {
		// The top proxy gets the refresh labels and the bottom proxy gets the load-more labels.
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
		// One handler for both gestures, because initData branches on getCurrentMode.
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
				// The tapped row's AppInfo supplies the softId that opens its detail screen.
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
		// The reply to this request is handled by onRequestFinish.
		NetUtils.requestData("http://games.example/gameboxttsf/getInfo?RootID=288&",params,this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// A null bean from json2Bean leaves datas null.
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
		// Before any adapter exists, null data shows the fail view and an empty list shows the
		// empty view, so a later refresh still starts from page 1.
		if(appListAdapter==null){
			if(datas==null){
				stateLayout.showFailView();
			}else if(datas.isEmpty()){
				stateLayout.showEmptyView();
			}else{
				KpyxBean.dropEntriesWithoutAddress(datas);
				stateLayout.showContentView();
				// Later pages are merged into this adapter's getDatas() list rather than replacing
				// the adapter.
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
			// Closes the loading indicator that started this request.
			pullToRefreshView.onRefreshComplete();
			headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		// A local broadcast of this action with data "refresh" reloads through initData.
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
		// The scan is launched only when the first grant result is a grant.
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
		// The scanner's string is opened as a browsable VIEW intent in a new task.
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
