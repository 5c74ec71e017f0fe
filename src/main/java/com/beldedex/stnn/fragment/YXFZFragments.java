/*
 * Hosts the app list screen, which has a search box, a QR scan button and a download-manager link
 * above a paged pull-to-refresh list. Tapping the search field or the download icon only starts
 * another activity. The scan button checks the camera permission and asks for it under request
 * code 2 when it is missing. Otherwise it launches the scanner under REQ_CODE, and the result is
 * opened as a browsable URI. The list follows the same paging flow as the other list fragments:
 * initData sends page and pagesize, and onRequestFinish builds or updates the adapter. A local
 * broadcast carrying data "refresh" also reruns initData.
 */
package com.beldedex.stnn.fragment;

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

import com.beldedex.stnn.AppDetailActivity;
import com.beldedex.stnn.MyApp;
import com.beldedex.stnn.R;
import com.beldedex.stnn.SouSuoActivity;
import com.beldedex.stnn.adapter.AppListAdapter;
import com.beldedex.stnn.bean.KpyxBean;
import com.beldedex.stnn.simple.activity.DownloadManagerActivity;
import com.beldedex.stnn.utils.JsonUtil;
import com.beldedex.stnn.utils.NetUtils;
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
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	int page;
	/**
	 * Holds the last text read from the scanner's qrcode_result extra.
	 */
	String result;
	/**
	 * Request code that links the scanner launch in customScan to its reply in onActivityResult.
	 */
	private static final int REQ_CODE = 1028;

	public CharSequence getTitle() {

		return "应用";
	}

	public Object getContentView() {

		return R.layout.fragment_rb;
	}

	// 初始化视图
	public void initView() {

		//扫描按钮
		ImageView saomiao = (ImageView) findView(R.id.saomiao);
		EditText et = (EditText) findView(R.id.et);
		ImageView down = (ImageView) findView(R.id.iv_down);

		//扫描二维码，动态获取相机权限
		saomiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On these SDK levels the camera permission is checked at run time. If it is
				// missing, the scan waits for onRequestPermissionsResult; otherwise the scanner
				// opens at once.
				if (Build.VERSION.SDK_INT >= 23) {
					int permission = ContextCompat.checkSelfPermission(MyApp.getContext(),Manifest.permission.CAMERA);
					//检查是否有权限，如果没有权限，就动态化获取
					if (permission != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[] {Manifest.permission.CAMERA}, 2);
					} else {
						customScan();
					}
				} else {
					customScan();
				}
			}
		});
		//跳转查询页面
		et.setInputType(InputType.TYPE_NULL);
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyApp.getApplication(),SouSuoActivity.class);
				startActivity(intent);
			}
		});
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyApp.getApplication(),DownloadManagerActivity.class);
				startActivity(intent);
			}
		});

		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);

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

	public void initListener() {

		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {


			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});

		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("softId",appInfo.softId);
				startActivity(intent);
			}
		});
	}


	public void initData() {

		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		// A missing adapter or a pull-down requests page 1 with 7 items, and a pull-up requests
		// the page after the last one.
		if(appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			reload = false;
			page = 1;
			int pagersize = 7;
			treeMap.put("page", 	page+"");
			treeMap.put("pagesize", pagersize+"");
		} else if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			page = page + 1;
			int pagersize = 7;
			treeMap.put("page", 	page+"");
			treeMap.put("pagesize", pagersize+"");
		}
		// The reply arrives in onRequestFinish because this fragment is passed as the callback.
		NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?RootID=90&", treeMap, this);
	}


	public boolean onBackPressed() {

		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
		if(kpyxBeank != null) {
			datas = kpyxBeank.data;

		}






		// A later load that brings no rows still ends the pull, and a pull-up gives its page back.
		if (appListAdapter != null && (datas == null || datas.isEmpty())) {
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		// Only the first successful load chooses the state view: null data shows the fail view and
		// an empty list shows the empty view.
		if(appListAdapter == null) {
			if(datas == null) {
				stateLayout.showFailView();
			} else if(datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {

				KpyxBean.dropEntriesWithoutAddress(datas);

				stateLayout.showContentView();
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else {
			// On later loads, a null or empty reply leaves the list as it is. A pull-down clears
			// the list before adding, and a pull-up appends.
			if(datas != null && !datas.isEmpty()) {
				KpyxBean.dropEntriesWithoutAddress(datas);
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
		//注册广播
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mItemViewListClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msg = intent.getStringExtra("data");

				// Only a data extra equal to "refresh" reloads the list, through the same initData
				// path a pull uses.
				if ("refresh".equals(msg)) {
					//刷新数据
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

	//权限的回调
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 2 matches the camera request made by the scan button, and the scanner opens only if
		// the first result is a grant.
		if (requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
		if (requestCode == REQ_CODE) {
			// A null intent means the scanner returned no data, so nothing is opened.
			if (data == null) {
				return;
			}
			result = data.getStringExtra("qrcode_result");
			if (result == null) {
				return;
			}
			String uriStr = result;
			// The scanned text is parsed as a URI and handed to a browsable activity in a new
			// task.
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uriStr))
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
