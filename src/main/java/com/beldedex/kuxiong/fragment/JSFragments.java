/*
 * Shows one tab of a paged app list in a pull-to-refresh ListView. Pulling down reloads page 1,
 * pulling up asks for the next page, and both go through initData to NetUtils.requestData, which
 * answers in onRequestFinish. While appListAdapter is null a reply builds the list or picks the
 * retry or empty view. Once the adapter is set, replies are merged into its data list. A local
 * broadcast whose data is "refresh" re-runs initData, and tapping a row opens AppDetailActivity
 * with that row's softId.
 */
package com.beldedex.kuxiong.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldedex.kuxiong.AppDetailActivity;
import com.beldedex.kuxiong.R;
import com.beldedex.kuxiong.adapter.AppListAdapter;
import com.beldedex.kuxiong.bean.KpyxBean;
import com.beldedex.kuxiong.utils.JsonUtil;
import com.beldedex.kuxiong.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private AppListAdapter appListAdapter;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	/**
	 * Retry panel shown in place of the list when the first reply has no data. Its click handler
	 * is attached in onRequestFinish.
	 */
	LinearLayout linearLayout;
	@Override
	public CharSequence getTitle() {
		return "人气搜索";
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}

	@Override
	public void initView() {
		linearLayout=(LinearLayout) findView(R.id.failView);
		 pullToRefreshView=(PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH enables pulls at either end of the list, and initData tells them apart through
		// getCurrentMode.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		initHeaderViewAndFooterView();
	}

	private void initHeaderViewAndFooterView() {
		headerView = pullToRefreshView.getLoadingLayoutProxy(true,false);
		headerView.setPullLabel("下拉以刷新");
		headerView.setReleaseLabel("松开以刷新");
		headerView.setRefreshingLabel("正在刷新...");
		footerView = pullToRefreshView.getLoadingLayoutProxy(false,true);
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
				// The row object is the KpyxBean.AppInfo held by the adapter, and its softId tells
				// the detail screen which app to show.
				KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context,AppDetailActivity.class);
				intent.putExtra("softId",appInfo.softId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<>();
		int pagersize = 7;
		// Until the first list is built, every request is for page 1 whatever the pull direction.
		// After that, a pull from the top resets to 1 and a pull from the bottom advances the
		// page. Starting at page 1, two bottom pulls ask for pages 2 then 3, always with pagesize
		// 7.
		if (appListAdapter == null ||
				reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			page = 1;
			params.put("page", ""+page);
			params.put("pagesize", ""+pagersize);
		}else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			page++;
			params.put("page", ""+page);
			params.put("pagesize", ""+pagersize);
		}
		NetUtils.requestData("http://apps.example/gameboxttsf/newData?", params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	/**
	 * Last page number requested. initData both reads and writes it.
	 */
	int page;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	@Override
	public void onRequestFinish(String json) {
		boolean reloaded = reload;
		reload = false;
		System.out.println(json);
		// A null bean and a bean whose data is null are handled alike below, as a failed load.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
		if (kpyxBeank != null) {
			datas = kpyxBeank.data;
		}
		if (appListAdapter == null){
			if(datas==null){
				pullToRefreshView.setVisibility(View.GONE);
				linearLayout.setVisibility(View.VISIBLE);
				// Clicking the panel requests page 1 again, because the adapter is still null, and
				// puts the list back before the reply arrives.
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
						pullToRefreshView.setVisibility(View.VISIBLE);
						linearLayout.setVisibility(View.GONE);
					}
				});
			}else if (datas.isEmpty()){
				stateLayout.showEmptyView();
			}else{
				KpyxBean.dropEntriesWithoutAddress(datas);
				stateLayout.showContentView();
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		}else {
			if (datas != null && !datas.isEmpty()){
				// A pull from the top replaces the current rows, while a pull from the bottom
				// appends after them.
				if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
					appListAdapter.getDatas().clear();
					KpyxBean.dropEntriesWithoutAddress(datas);
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				pullToRefreshView.onRefreshComplete();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}else {
				if (!reloaded && pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					page--;
				}
				pullToRefreshView.onRefreshComplete();
			}
		}

	}

	private BroadcastReceiver mItemViewListClickReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers a local receiver for the CART_BROADCAST action, so other code in the app can
		// trigger initData here.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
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
		if (mItemViewListClickReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
		super.onDestroyView();
	}

	private void refresh() {
		reload = true;
		initData();
	}
}
