/*
 * Shows the paged app list for one fixed root category under a top bar with three controls: a QR
 * scan button, a search field that only opens SouSuoActivity, and a download icon that opens
 * DownloadManagerActivity. initData asks for page 1 or the next page, seven rows each.
 * onRequestFinish parses the reply and passes each non-empty batch through
 * KpyxBean.dropEntriesWithoutAddress, then either builds the adapter or replaces or extends its
 * rows. A local broadcast whose data is "refresh" sets reload and fetches page 1 without any pull
 * gesture. The scan button checks the camera permission from API level 23 on, starts
 * CaptureActivity, and opens the scanned text as a browsable link.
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
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

public class YXFZFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private AppListAdapter appListAdapter;
	/**
	 * Kept in a field so that onDestroyView unregisters the same object that onActivityCreated
	 * registered.
	 */
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	/**
	 * Page last requested. It is reset to 1 on the first load, on a pull-down and on a broadcast
	 * refresh, and goes up by one per pull-up.
	 */
	int page;

	// 下拉刷新的头布局
	private ILoadingLayout headerView;
	// 上拉加载更多的尾布局
	private ILoadingLayout footerView;

	@Override
	public CharSequence getTitle() {
		return ("应用");
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_rb;
	}

	@Override
	public void initView() {

		ImageView saomiao = (ImageView)findView(R.id.saomiao);
		EditText et= (EditText)findView(R.id.et);
		ImageView down = (ImageView) findView(R.id.iv_down);

		saomiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Below API level 23 the permission is granted at install, so the scan starts at
				// once. From 23 on, a missing grant leads to a request, and its answer arrives in
				// onRequestPermissionsResult under CAMERA_OK.
				if (Build.VERSION.SDK_INT >= 23) {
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
		// With TYPE_NULL the field takes no typed text, so a tap only opens SouSuoActivity.
		et.setInputType(EditorInfo.TYPE_NULL);
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(MyApp.getApplication(),SouSuoActivity.class);
				startActivity(intent);
			}
		});
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(MyApp.getApplication(),DownloadManagerActivity.class);
				startActivity(intent);
			}
		});

		// The list view is looked up here and then used by initHeaderViewAndFooterView,
		// initListener and onRequestFinish, so this must run before them.
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

		initHeaderViewAndFooterView();
	}


	private void initHeaderViewAndFooterView() {
		// 获取头部布局对象
		boolean includeStart = true;
		boolean includeEnd = false;
		headerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
		headerView.setPullLabel("下拉以刷新");
		headerView.setReleaseLabel("松开以刷新");
		headerView.setRefreshingLabel("正在刷新...");
		// 获取尾部布局对象
		includeStart = false;
		includeEnd = true;
		footerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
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
		// 设置item的点击事件
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built from KpyxBean.AppInfo lists, which is why the item can be
				// cast to that type.
				KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("softId", appInfo.softId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<>();
		// 下拉刷新
		if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			reload = false;
			page = 1;
			int pagersize = 7;
			params.put("page", page+"");// 当前页
			params.put("pagesize", pagersize+""); //每页数据个数
			// 上拉加载更多
		} else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			page++;
			int pagersize = 7;
			params.put("page", page + "");// 当前页
			params.put("pagesize", pagersize + ""); //每页数据个数
		}
		// The reply comes back through onRequestFinish; the TreeMap passes page before pagesize.
		NetUtils.requestData("http://server.example/gamebox/getInfo?RootID=90&", params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
		if (kpyxBeank != null) {
			datas = kpyxBeank.data;
		}
		// A later load that brings no rows still ends the pull, and a pull-up gives its page back.
		if (appListAdapter != null && (datas == null || datas.isEmpty())) {
			// Example: a pull-up for page 5 that brings nothing sets page back to 4, so the next
			// pull-up retries page 5; a page-1 request stays at 1.
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		// 第一次请求数据,判断kpyxBeank内容
		if (appListAdapter == null) {
			// 网络异常
			if (datas == null) {
				stateLayout.showFailView();
				// 服务器异常
			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
				// 加载成功
			} else {
				// The filter works on the same list the adapter then keeps, so only the rows it
				// leaves are displayed.
				KpyxBean.dropEntriesWithoutAddress(datas);
				stateLayout.showContentView();
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else {
			// 加载更多
			if (datas != null && !datas.isEmpty()) {
				// 当前为下拉刷新
				KpyxBean.dropEntriesWithoutAddress(datas);
				// Clearing depends on page, not on the pull mode. A pull-down and a broadcast
				// refresh both set page 1, so both replace the rows. A pull-up always has page 2
				// or more, so it appends.
				if (page == 1) {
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
		// LocalBroadcastManager delivers only broadcasts sent through it inside this app, on the
		// action added below.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter4 = new IntentFilter();
		intentFilter4.addAction("android.intent.action.CART_BROADCAST");
		mItemViewListClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String msg = intent.getStringExtra("data");
				// Only a "data" extra equal to "refresh" reloads; a missing extra gives null,
				// which equals rejects without throwing.
				if("refresh".equals(msg)) {
					refresh();
				}
			}

		};
		localBroadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter4);
	}
	@Override
	public void onDestroyView() {
		// This undoes the registration made in onActivityCreated, so no refresh reaches the
		// fragment after its view is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
		super.onDestroyView();
	}

	private void refresh(){
		// reload has to be set before initData, because initData reads it and clears it.
		reload = true;
		initData();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial or an empty grantResults array starts no scan.
		if (requestCode == CAMERA_OK && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			customScan();
		}
	}

	private void customScan() {
		Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
		// The scan result comes back to onActivityResult under REQ_CODE.
		startActivityForResult(intent, REQ_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent, or a missing qrcode_result extra, ends the handling with nothing
		// opened.
		if (requestCode == REQ_CODE && data != null) {
			result = data.getStringExtra("qrcode_result");
			if (result == null) {
				return;
			}
			String uriStr = result;
			// The scanned text is used as the URI unchanged. CATEGORY_BROWSABLE restricts the
			// match to activities that accept links, and FLAG_ACTIVITY_NEW_TASK starts the target
			// in its own task.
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

	/**
	 * Request code that links customScan's startActivityForResult to the check in
	 * onActivityResult.
	 */
	private static final int REQ_CODE = 1028;
	/**
	 * Request code for the camera permission request, matched in onRequestPermissionsResult.
	 */
	private static final int CAMERA_OK = 2;
	/**
	 * Last scanned text, stored by onActivityResult before it is opened.
	 */
	String result;
}
