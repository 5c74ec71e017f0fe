/*
 * Builds a pull-to-refresh list of apps from a paged server query, topped by a scan button, a
 * search field that only navigates, and a downloads shortcut. Pull gestures and a local "refresh"
 * broadcast all call initData. initData picks the page from the pull direction and a null-or-set
 * adapter, and the reply comes back in onRequestFinish. onRequestFinish either builds the adapter
 * on the first successful load or clears and appends rows on later ones. Scanning goes through a
 * runtime camera permission check, customScan and onActivityResult, which opens the decoded text
 * as a link.
 */
package com.beldedex.kuaikuai.fragment;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldedex.kuaikuai.AppDetailActivity;
import com.beldedex.kuaikuai.MyApp;
import com.beldedex.kuaikuai.R;
import com.beldedex.kuaikuai.SouSuoActivity;
import com.beldedex.kuaikuai.adapter.AppListAdapter;
import com.beldedex.kuaikuai.bean.KpyxBean;
import com.beldedex.kuaikuai.bean.KpyxBean.AppInfo;
import com.beldedex.kuaikuai.simple.activity.DownloadManagerActivity;
import com.beldedex.kuaikuai.utils.JsonUtil;
import com.beldedex.kuaikuai.utils.NetUtils;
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

	/**
	 * Top-side loading layout. Its last-updated label is refreshed on each successful reply; the
	 * footer field only gets pull-up labels.
	 */
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;

	private AppListAdapter appListAdapter;
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	/**
	 * Current page number. It is 1 after a first load or pull-down, and each pull-up raises it by
	 * one.
	 */
	int page;
	/**
	 * Request code for the scanner activity, checked in onActivityResult before the reply is used.
	 */
	private static final int REQ_CODE = 1028;

	/**
	 * Code for the camera permission request, checked in onRequestPermissionsResult.
	 */
	private static final int CAMERA_OK = 2;

	/**
	 * Latest scanned string, stored by onActivityResult.
	 */
	String result;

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

		ImageView saomiao= (ImageView) findView(R.id.saomiao);
		final EditText et= (EditText) findView(R.id.et);
		ImageView down= (ImageView) findView(R.id.iv_down);

		saomiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Devices from API 23 on need the CAMERA grant at runtime. Older ones, or ones
				// already granted, scan immediately.
				if (Build.VERSION.SDK_INT >= 23) {
					if (ContextCompat.checkSelfPermission(MyApp.getContext(),
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

						requestPermissions(new String[]{Manifest.permission.CAMERA},
								CAMERA_OK);
					} else {
						customScan();
					}
				} else {
					customScan();
				}

			}
		});

		// With TYPE_NULL no keyboard appears, so a tap only launches SouSuoActivity.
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
		// BOTH allows pulls from either end; getCurrentMode later reports which end triggered the
		// refresh.
		pullToRefreshView.setMode(Mode.BOTH);

		// Relies on pullToRefreshView being assigned just above.
		initHeaderViewAndFooterView();
	}

	/**
	 * 找到headerView与footerView并设置默认显示文本
	 */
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
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The same handler serves both pull directions, and initData branches on the mode.
				initData();
			}
		});

		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped item is cast to AppInfo, and its softId is sent to the detail screen.
				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);

				Intent intent = new Intent(context, AppDetailActivity.class);

				intent.putExtra("softId", appInfo.softId);

				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		TreeMap<String,String> params = new TreeMap<String,String>();
		int pagersize=7;
		// While the adapter is null, every request asks for page 1. Example: after page=1, a
		// pull-up asks for page=2 with pagesize=7, and a pull-down goes back to page=1.
		if ((appListAdapter == null) || reload || (pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_START)) {
			reload = false;
			page=1;
			pagersize = 7;
			params.put("page",""+page);
			params.put("pagesize",""+pagersize);
		} else if (pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_END) {
			page=page+1;
			pagersize = 7;
			params.put("page",""+page);
			params.put("pagesize",""+pagersize);
		}
		// The JSON reply for this request is handled by this fragment's onRequestFinish.
		NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?RootID=288&",params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// A reply that fails to parse and one without a data list both reach the checks below as
		// null.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json,KpyxBean.class);
		ArrayList<AppInfo> datas=null;
		if(kpyxBeank != null){
			datas=kpyxBeank.data;
		}
		// A later load that brings no rows still ends the pull, and a pull-up gives its page back.
		if (appListAdapter != null && (datas == null || datas.isEmpty())) {
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		// Fail and empty views leave the adapter unset, so a later refresh retries as a first
		// load.
		if (appListAdapter == null) {// 第一次加载
			if (datas == null) {
				stateLayout.showFailView();
			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {

				KpyxBean.dropEntriesWithoutAddress(datas);

				stateLayout.showContentView();

				// The adapter takes the filtered list; later updates go through getDatas().
				appListAdapter = new AppListAdapter(datas);// 传递数据

				pullToRefreshView.setAdapter(appListAdapter);

				// The kk pattern gives the hour of the day from 1 to 24.
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
			}
		} else {// 非第一次加载
			// Nothing changes on a later reply that failed or was empty.
			if (datas != null && !datas.isEmpty()) {
				// A pull-down replaces the rows with the fresh page 1; otherwise the new rows are
				// appended.
				KpyxBean.dropEntriesWithoutAddress(datas);
				if (page == 1) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				// Stops the loading indicator once the rows are updated.
				pullToRefreshView.onRefreshComplete();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
			}
		}
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

//1.获取广播的单利
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mItemViewListClickReceiver = new BroadcastReceiver() {

			//该方法在主线程中调用
			@Override
			public void onReceive(Context context, Intent intent) {

				String msg = intent.getStringExtra("data");

				// Calling equals on the literal avoids a null check when the extra is missing.
				if("refresh".equals(msg)){
					refresh();

				}

			}
		};
		//4.注册广播接受者
		broadcastManager.registerReceiver(mItemViewListClickReceiver,intentFilter);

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
	public void onRequestPermissionsResult
			(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)  {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode==CAMERA_OK){

			// Scanning starts only when the first grant result is PERMISSION_GRANTED; otherwise
			// nothing happens.
			if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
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
		// The result code is ignored; only a missing data intent stops the flow.
		if (requestCode == REQ_CODE) {
			if (null == data) {
				return;
			}
			result = data.getStringExtra("qrcode_result");
			if (result == null) {
				return;
			}
			String uriStr = result;
			// Opens the scanned text as a Uri with ACTION_VIEW and the BROWSABLE category, in a
			// new task.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)).addCategory(Intent.CATEGORY_BROWSABLE)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app opens this text as a link, so nothing is opened.
			}
		}
	}
}
