/*
 * Shows a paginated, pull-to-refresh list of apps fetched from a server endpoint, with a header
 * holding a QR-scan button, a read-only search field and a downloads button. initView wires the
 * views and loading labels, and initListener routes both pull gestures to initData and row taps to
 * the detail screen. initData sends a page request whose JSON reply is handled in onRequestFinish.
 * The fields page and appListAdapter link those two methods: while the adapter is null, every
 * request counts as a first load. A local broadcast carrying "refresh" re-runs initData, and
 * scanning runs through the permission callback, customScan and onActivityResult.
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

public class DMFragments extends BaseFragments {

	private PullToRefreshListView pullToRefreshView;

	/**
	 * Header proxy: holds the pull-down labels and the last-updated time. The footer proxy only
	 * carries the pull-up labels.
	 */
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;

	private AppListAdapter appListAdapter;
	/**
	 * Last page number requested. initData resets it to 1 for a first load or pull-down and adds 1
	 * for a pull-up.
	 */
	int page;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	/**
	 * Links the scanner launch in customScan to its reply in onActivityResult; results with any
	 * other code are ignored.
	 */
	private static final int REQ_CODE = 1028;

	/**
	 * Request code for the camera permission dialog, matched in onRequestPermissionsResult.
	 */
	private static final int CAMERA_OK = 2;

	/**
	 * Keeps the last scanned text after onActivityResult has opened it.
	 */
	String result;

	private BroadcastReceiver mItemViewListClickReceiver;

	@Override
	public CharSequence getTitle() {
		return "网游";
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

				// From API 23 on the CAMERA permission is checked at runtime. If it is missing,
				// scanning starts only from onRequestPermissionsResult once it is granted.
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

		// TYPE_NULL keeps the soft keyboard away, so the field acts as a button that opens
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
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH enables pull-down and pull-up; initData uses getCurrentMode to tell which one
		// fired.
		pullToRefreshView.setMode(Mode.BOTH);

		// Must run after pullToRefreshView is assigned, because it asks that view for its loading
		// layout proxies.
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
				// Both pull directions land here; initData tells them apart.
				initData();
			}
		});

		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row object is cast to AppInfo, and its softId goes to AppDetailActivity
				// under the "softId" extra.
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
		// Example: the first load sends page=1 with pagesize=7, two pull-ups then send page=2 and
		// page=3, and a pull-down resets to page=1.
		if ((appListAdapter == null) || reload || (pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_START)) {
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
		// The fragment itself is passed as the callback target, and onRequestFinish receives the
		// JSON reply.
		NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?RootID=89&",params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		boolean reloaded = reload;
		reload = false;
		// A null bean and a null data list both leave datas null, which a first load shows as the
		// fail view.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json,KpyxBean.class);
		ArrayList<AppInfo> datas=null;
		if(kpyxBeank != null){
			datas=kpyxBeank.data;
		}
		// On fail or empty, appListAdapter stays null, so the next request is again treated as a
		// first load with page 1.
		if (appListAdapter == null) {// 第一次加载
			if (datas == null) {
				stateLayout.showFailView();
			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {

				// Later replies get the same filtering before they are added.
				KpyxBean.dropEntriesWithoutAddress(datas);

				stateLayout.showContentView();

				// The adapter takes the filtered list, and later pages change it through
				// getDatas().
				appListAdapter = new AppListAdapter(datas);// 传递数据

				pullToRefreshView.setAdapter(appListAdapter);

				// In Android DateFormat, kk is the hour of the day from 1 to 24.
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
			}
		} else {// 非第一次加载
			// A later reply that is null or empty leaves the list as it was.
			if (datas != null && !datas.isEmpty()) {
				KpyxBean.dropEntriesWithoutAddress(datas);
				// A pull-down clears the list so it holds only the new page 1; a pull-up appends
				// to it.
				if (reloaded || pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_START) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				pullToRefreshView.onRefreshComplete();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
			} else {
				if (!reloaded && pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_END) {
					page--;
				}
				pullToRefreshView.onRefreshComplete();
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

				// Comparing against the literal stays null-safe when the "data" extra is absent.
				if("refresh".equals(msg)){
					// Paging follows getCurrentMode at this moment, just as for a pull gesture.
					refresh();

				}

			}
		};
		//4.注册广播接受者
		broadcastManager.registerReceiver(mItemViewListClickReceiver,intentFilter);

	}

	private void refresh() {
		reload = true;
		initData();
	}

	@Override
	public void onDestroyView() {
		if (mItemViewListClickReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onRequestPermissionsResult
			(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)  {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode==CAMERA_OK){

			// An empty result array, as from a cancelled dialog, and a denial both do nothing.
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
		// resultCode is not checked, so any return that carries data gets opened.
		if (requestCode == REQ_CODE) {
			if (null == data) {
				return;
			}
			result = data.getStringExtra("qrcode_result");
			if (result == null) {
				return;
			}
			String uriStr = result;
			// The scanned text is parsed as a Uri and opened with ACTION_VIEW in the BROWSABLE
			// category. NEW_TASK starts it in a new task.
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
