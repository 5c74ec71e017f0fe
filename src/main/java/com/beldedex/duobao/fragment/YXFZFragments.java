/*
 * Shows the app list under a search box, a download-manager button and a QR scan button, with
 * pull-to-refresh paging of seven items at a time. Pull gestures and a local "refresh" broadcast
 * both call initData, whose response lands in onRequestFinish; on a first load that method drops
 * entries whose Address is empty or contains "pan" before building the adapter. The scan button
 * checks the camera permission and starts the scanner either at once or after
 * onRequestPermissionsResult reports a grant. onActivityResult then opens the scanned text as a
 * URI.
 */
package com.beldedex.duobao.fragment;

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

import com.beldedex.duobao.AppDetailActivity;
import com.beldedex.duobao.MyApp;
import com.beldedex.duobao.R;
import com.beldedex.duobao.SouSuoActivity;
import com.beldedex.duobao.adapter.AppListAdapter;
import com.beldedex.duobao.bean.KpyxBean;
import com.beldedex.duobao.bean.KpyxBean.AppInfo;
import com.beldedex.duobao.simple.activity.DownloadManagerActivity;
import com.beldedex.duobao.utils.JsonUtil;
import com.beldedex.duobao.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class YXFZFragments extends BaseFragments {
	/**
	 * Proxy for the top loading layout only; its last-updated label is set after each successful
	 * load.
	 */
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Null until the first response with data; initData and onRequestFinish use that to tell a
	 * first load from later ones.
	 */
	private AppListAdapter appListAdapter;
	/**
	 * Request code linking the scanner launched in customScan to its result in onActivityResult.
	 */
	private static final int REQ_CODE = 1028;
	/**
	 * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
	 */
	private static final int CAMERA_OK = 2;
	/**
	 * Last text read from the scanner's result intent.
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
		ImageView saomiao = (ImageView) findView(R.id.saomiao);
		EditText et = (EditText) findView(R.id.et);
		ImageView down = (ImageView) findView(R.id.iv_down);
		saomiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The run-time permission check happens from API 23 on; below 23 the
				// scanner opens directly.
				if (Build.VERSION.SDK_INT >= 23) {
					if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

						// The user's answer arrives in onRequestPermissionsResult under CAMERA_OK.
						requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_OK);

					} else {

						customScan();
					}
				} else {

					customScan();
				}
			}
		});
		// 搜索
		et.setInputType(InputType.TYPE_NULL);
		// With input type TYPE_NULL no soft keyboard opens, so a tap only leads to SouSuoActivity.
		et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApp.getApplication(), SouSuoActivity.class);
				startActivity(intent);
			}
		});
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
				startActivity(intent);
			}
		});

		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH enables pull-down refresh and pull-up load-more; getCurrentMode reports which one
		// is active.
		pullToRefreshView.setMode(Mode.BOTH);
		initHeaderViewAndFooterView();
	}

	/**
	 * 初始化headerView和footerView
	 */
	private void initHeaderViewAndFooterView() {
		// (true, false) picks the start layouts and (false, true) below picks the end layouts, so
		// header and footer get separate labels.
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
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Either direction calls initData, which uses the current mode to pick the page.
				initData();
			}
		});
		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parent.getItemAtPosition accounts for header rows the list view may add ahead of
				// the adapter's items.
				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("softId", appInfo.softId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Page number last requested; reset to 1 on a first load or pull-down, incremented on pull-up.
	 */
	int page;
	/**
	 * Set by refresh so the next request and its response reload from the first page.
	 */
	private boolean reload;
	private BroadcastReceiver mItemViewListClickReceiver;

	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<>();
		int pagersize = 7;
		// Example: first load asks for page=1 with pagesize=7, the next pull-up asks for page=2,
		// and a pull-down goes back to page=1.
		if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {// 首次加载或下拉刷新时将页数置为1
			page = 1;
			params.put("page", page + "");
			params.put("pagesize", pagersize + "");
		} else if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			page++;
			params.put("page", page + "");
			params.put("pagesize", pagersize + "");
		}
		NetUtils.requestData("http://games.example/gameboxttsf/getInfo?RootID=90&", params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// A null parse result and a bean without data both leave datas null, shown as the fail
		// view on a first load.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<AppInfo> datas = null;
		if (kpyxBeank != null) {
			datas = kpyxBeank.data;
		}
		if (appListAdapter == null) {// 第一次加载的时候，adapter为null
			if (datas == null) {
				stateLayout.showFailView();
			} else {
				if (datas.isEmpty()) {
					stateLayout.showEmptyView();
				} else {
					// 去掉没有下载地址的条目
					KpyxBean.dropEntriesWithoutAddress(datas);
					// Pages handled by the else branch are filtered the same way.
					stateLayout.showContentView();
					appListAdapter = new AppListAdapter(datas);
					pullToRefreshView.setAdapter(appListAdapter);
					headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));

				}
			}
		} else {
			// A later response that is missing or empty leaves the list as it is, and a pull-up
			// gives its page back.
			if (datas != null && !datas.isEmpty()) {
				KpyxBean.dropEntriesWithoutAddress(datas);
				// Pull-down or a broadcast reload clears the adapter's list before adding the new
				// page; pull-up only appends.
				if (reload || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			} else if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		reload = false;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// LocalBroadcastManager delivers only broadcasts sent through it inside this app's
		// process.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mItemViewListClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msg = intent.getStringExtra("data");
				// Only the extra value "refresh" reloads; other values on the same action are
				// ignored.
				if ("refresh".equals(msg)) {

					refresh();
				}
			}
		};
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}

	private void refresh() {

		// Goes through initData with reload set, so the first page is requested whatever the
		// list's current mode.
		reload = true;
		initData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read, which is the camera since that is the sole permission
		// requested.
		if (requestCode == CAMERA_OK && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			customScan();
		}

	}

	private void customScan() {
		Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
		// Started for a result so the scanned text returns to onActivityResult under REQ_CODE.
		startActivityForResult(intent, REQ_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no data intent are ignored.
		if (REQ_CODE == requestCode && null != data) {
			result = data.getStringExtra("qrcode_result");
			String uriStr = result;
			// The scanned string is parsed as-is; BROWSABLE limits handlers to activities that
			// accept browsable intents, and NEW_TASK starts the target in its own task.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app handles the scanned text as a URI; nothing is opened.
			}
		}

	}
}
