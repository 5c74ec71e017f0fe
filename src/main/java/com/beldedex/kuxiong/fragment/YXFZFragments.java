/*
 * Lists apps seven at a time in a list that can be pulled from both ends, below a header with a QR
 * scan button, a search field and a download-manager button. Paging works as in the other list
 * fragments: initData chooses the page from the pull direction, and onRequestFinish builds the
 * adapter on the first success or replaces or extends its list later. On every load, entries with
 * an empty Address, or an Address containing "pan", are removed. Scanning goes from a
 * permission check through customScan to onActivityResult, which opens the scanned text as a URI.
 * A local broadcast whose "data" extra is "refresh" reloads the list through initData.
 */
package com.beldedex.kuxiong.fragment;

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

/**
 * 应用
 */
public class YXFZFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;

	private ILoadingLayout footerView;// footer view
	private ILoadingLayout headerView;// head view

	private AppListAdapter appListAdapter;
	/**
	 * Set by a refresh broadcast so that the next request asks for page 1.
	 */
	private boolean reload;

	private BroadcastReceiver mItemViewListClickReceiver;
	/**
	 * Page last requested. A first load or a top pull resets it to 1, and each bottom pull adds
	 * one.
	 */
	int page;
	/**
	 * Last string read from the scanner's "qrcode_result" extra.
	 */
	String result;
	/**
	 * 相机权限
	 */
	private static final int CAMERA_OK = 2;
	/**
	 * Request code that onActivityResult matches to recognise the result of the scanner screen.
	 */
	private static final int REQ_CODE = 0x00000404;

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
		/* 控件 */
		ImageView saomiao = findView(R.id.saomiao);
		EditText et = findView(R.id.et);
		ImageView down = findView(R.id.iv_down);
		/* 事件 */
		saomiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// From API level M on the camera permission is checked at runtime. If it is missing,
				// the scan waits for onRequestPermissionsResult with CAMERA_OK; otherwise the scan
				// starts at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(MyApp.getContext(),
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
					} else {
						customScan();
					}
				} else {
					customScan();
				}
			}
		});
		// TYPE_NULL keeps the keyboard from opening, so a tap on the field only opens the search
		// screen.
		et.setInputType(InputType.TYPE_NULL);//禁止弹出输入法
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApp.getApplication(), SouSuoActivity.class);
				startActivity(intent);
			}
		});
// 下载
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
				startActivity(intent);
			}
		});

		pullToRefreshView = findView(R.id.pull_to_refresh_listview);
		// BOTH lets the list be pulled at either end; the current mode later tells initData and
		// onRequestFinish which end it was.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

		initHeaderViewAndFooterView();
	}

	/**
	 * 初始化headerView, footerView
	 */
	private void initHeaderViewAndFooterView() {
		// (true, false) gives the header proxy only, and (false, true) below gives the footer
		// proxy only.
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
				// The adapter's items are KpyxBean.AppInfo, and their softId is handed to the
				// detail screen.
				KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("softId", appInfo.softId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<String, String>();

		// A null adapter means no list is shown yet, so page 1 is requested. For example, after
		// three pages a bottom pull sends page 4 with pagesize 7.
		if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			//刷新
			reload = false;
			params.put("page", "" + (page = 1));
			params.put("pagesize", "" + 7);
		} else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			//加载更多
			params.put("page", "" + (++page));
			params.put("pagesize", "" + 7);
		}
		NetUtils.requestData("http://c.appstore.example/gameboxttsf/getInfo?RootID=90&", params, this);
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

		if (appListAdapter == null) {//首次
			if (datas == null) {
				stateLayout.showFailView();
			} else {
				if (datas.isEmpty()) {
					stateLayout.showEmptyView();
				} else {
					// 过滤掉没有下载地址的条目
					KpyxBean.dropEntriesWithoutAddress(datas);

					//数据显示
					stateLayout.showContentView();
					appListAdapter = new AppListAdapter(datas);
					pullToRefreshView.setAdapter(appListAdapter);

					headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
				}
			}
		} else {

			if (datas != null && !datas.isEmpty()) {
				KpyxBean.dropEntriesWithoutAddress(datas);
				//下拉刷新或上拉加载更多
				if (page == 1) {
					// Only a load of page 1 clears the list first, so a bottom pull keeps the old
					// rows and adds the new ones after them.
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();

				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			} else if (page > 1) {
				page--;
			}
			//刷新完成
			pullToRefreshView.onRefreshComplete();
		}
	}

	/**
	 * 注册本地广播，收到 "refresh" 消息时重新加载数据
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//广播
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mItemViewListClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msg = intent.getStringExtra("data");
				// Only the "data" value "refresh" starts a reload; any other or missing value is
				// ignored.
				if ("refresh".equals(msg)) {
					refresh();
				}
			}
		};
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mItemViewListClickReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
	}

	private void refresh() {
		// The reload always asks for page 1 and replaces the list.
		reload = true;
		initData();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CAMERA_OK) {
			// The scan starts only if the first result was granted; a denial does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				customScan();
			}
		}
	}

	private void customScan() {
		Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
		// The result comes back to onActivityResult with REQ_CODE.
		startActivityForResult(intent, REQ_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQ_CODE:
				// A null Intent means no result came back, so nothing opens. The result code is
				// not checked.
				if (data != null) {
					result = data.getStringExtra("qrcode_result");
					String uriStr = result;
					if (uriStr == null) {
						break;
					}
					// The scanned text is parsed as a URI and opened with ACTION_VIEW in a
					// browsable activity, in a new task.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
							.addCategory(Intent.CATEGORY_BROWSABLE)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app opens this text.
					}
				}
				break;
		}
	}
}
