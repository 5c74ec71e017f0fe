/*
 * Shows the app list screen: a paged pull-to-refresh list with a QR scan button, a search box that
 * only opens the search screen, and a shortcut to the download manager. Paging works the same way
 * on every call: initData sends page and pagesize, and onRequestFinish either builds the adapter
 * or replaces or extends its rows. Scanning takes three steps. The button checks the camera
 * permission, customScan starts CaptureActivity with REQ_CODE, and onActivityResult opens the
 * scanned text as a browsable URI. A local broadcast carrying the extra "refresh" makes the list
 * reload through initData.
 */
package com.beldedex.douyou.fragment;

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

import com.beldedex.douyou.AppDetailActivity;
import com.beldedex.douyou.MyApp;
import com.beldedex.douyou.R;
import com.beldedex.douyou.adapter.AppListAdapter;
import com.beldedex.douyou.bean.KpyxBean;
import com.beldedex.douyou.utils.JsonUtil;
import com.beldedex.douyou.utils.NetUtils;
import com.google.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class YXFZFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	private AppListAdapter appListAdapter;
	/**
	 * Last page requested. It is set to 1 on first load or pull from the top, and goes up by one
	 * per pull from the bottom.
	 */
	int page;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	/**
	 * Request code for the camera permission dialog, matched in onRequestPermissionsResult.
	 */
	private static final int CAMERA_OK = 2;
	/**
	 * Request code for the scanner screen, matched in onActivityResult.
	 */
	private static final int REQ_CODE = 1028;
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


		ImageView saomiao = findView(R.id.saomiao);
		EditText et = findView(R.id.et);
		ImageView down = findView(R.id.iv_down);
		saomiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Versions 23 and above check the runtime camera permission here; below 23
				// the scanner starts at once.
				if (Build.VERSION.SDK_INT >= 23) {
					int cameraPermission = ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA);

					if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
						// 没有权限，申请权限。
						requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
					} else {
						customScan();//调用扫描方法
					}

				} else {
					customScan();
				}

			}
		});

		// TYPE_NULL keeps the soft keyboard from opening, so a tap only opens the search screen.
		et.setInputType(InputType.TYPE_NULL);
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Intent intent = new Intent(MyApp.getApplication(), com.beldedex.douyou.SouSuoActivity.class);
				startActivity(intent);
			}
		});
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApp.getApplication(), com.beldedex.douyou.simple.activity.DownloadManagerActivity.class);
				startActivity(intent);
			}
		});
		pullToRefreshView = findView(R.id.pull_to_refresh_listview);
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
				// Reading the row from parent keeps the position lined up with any header rows the
				// list adds.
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
		// Example: the first load asks for page 1 of size 7, two pulls from the bottom then ask
		// for pages 2 and 3, and a pull from the top goes back to page 1.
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
		NetUtils.requestData("http://api.example/gameboxttsf/getInfo?RootID=90&", params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		boolean reloaded = reload;
		reload = false;
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
		if (kpyxBeank != null) {
			datas = kpyxBeank.data;
		}
		if (appListAdapter == null) {
			if (datas == null) {
				stateLayout.showFailView();
			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {
				KpyxBean.dropEntriesWithoutAddress(datas);
				stateLayout.showContentView();
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else {
			// After the first load, a null or empty result leaves the list unchanged. A pull from
			// the top clears the rows first, and a pull from the bottom appends.
			if (datas != null && !datas.isEmpty()) {
				KpyxBean.dropEntriesWithoutAddress(datas);
				// 刷新
				if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));

			} else if (page > 1) {
				// A pull-up that brings no rows gives its page back.
				page--;
			}
			// Ends the spinner of the pull that triggered this request.
			pullToRefreshView.onRefreshComplete();
		}
	}

	private BroadcastReceiver mItemViewListClickReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		// The receiver registered here is local to the app, so it only hears broadcasts sent
		// through LocalBroadcastManager with this action.
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mItemViewListClickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String msg = intent.getStringExtra("data");
				// Reloads only when the "data" extra equals "refresh"; any other value, or none,
				// is ignored.
				if ("refresh".equals(msg)) {
					refresh();
				}

			}
		};
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		if (mItemViewListClickReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * 刷新数据
	 */
	private void refresh() {
		reload = true;
		initData();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CAMERA_OK) {
			// An empty grantResults, which is possible if the dialog is dismissed, is treated as a
			// denial, and nothing happens.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				customScan();
			}
		}
	}

	//自定义界面扫描关键句
	private void customScan() {
		Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
		// REQ_CODE lets onActivityResult tell the scanner's answer apart from other results.
		startActivityForResult(intent, REQ_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 这里的判断 requestCode==REQ_CODE 要匹配启动二维码扫描界面时的那个请求码
		if (requestCode == REQ_CODE && data != null) {

			result = data.getStringExtra("qrcode_result");//取出二维码解析得到的内容
			if (result == null) {
				return;
			}
			String uriStr = result;
			// The scanned text is handed to the system as a VIEW intent in the browsable category,
			// so any app that accepts that URI, such as a browser, may open it.
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uriStr)).addCategory("android.intent.category.BROWSABLE").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app accepts this text as a URI, so nothing is opened.
			}
		}
	}
}
