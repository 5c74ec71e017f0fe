/*
 * Shows a paged, pull-to-refresh list of apps from a hot-list endpoint, seven rows per page.
 * initData builds the page parameters from the pull direction and the page and reload fields, then
 * sends the request with this fragment as the callback. onRequestFinish parses the reply into
 * KpyxBean rows. The first good reply builds the AppListAdapter; later replies replace rows on
 * pull-down or reload, append them on pull-up, and roll page back when empty. Tapping a row opens
 * AppDetailActivity with its softId, and a local broadcast triggers a page-1 reload.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldedex.kuxiong.AppDetailActivity;
import com.beldedex.kuxiong.R;
import com.beldedex.kuxiong.adapter.AppListAdapter;
import com.beldedex.kuxiong.bean.Keys;
import com.beldedex.kuxiong.bean.KpyxBean;
import com.beldedex.kuxiong.bean.KpyxBean.AppInfo;
import com.beldedex.kuxiong.utils.JsonUtil;
import com.beldedex.kuxiong.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class BTFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private AppListAdapter appListAdapter;

	/**
	 * Proxies for one end only, so the labels set on each reach just the header or just the
	 * footer.
	 */
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	/**
	 * 1-based page last requested: raised on pull-up and lowered again when that page comes back
	 * empty.
	 */
	int page;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	LinearLayout linearLayout ;
	private BroadcastReceiver mItemViewListClickReceiver;
	@Override
	public CharSequence getTitle() {
		return "热门排行";
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}

	@Override
	public void initView() {
		// Shown in place of the list when the first reply yields no data; tapping it retries.
		linearLayout = (LinearLayout) findView(R.id.failView); 
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// Enables pulls from both ends; getCurrentMode then tells initData and onRequestFinish
		// which end fired.
		pullToRefreshView.setMode(Mode.BOTH);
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
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Both pull directions land here, and initData reads the current mode to
						// choose between page 1 and the next page.
						initData();
					}
				});
		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cast assumes the adapter built from the AppInfo list returns those rows as
				// items.
				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra(Keys.SOFTID, appInfo.softId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
			// If no branch below matches, the request is sent with no page parameters.
			int pagersize = 0;
			// TreeMap keeps the parameters sorted by key, so "page" always comes before
			// "pagesize".
			TreeMap<String, String> params = new TreeMap<String, String>();
		// A first load (no adapter yet), a broadcast reload or a pull-down all restart at page 1.
		// For example, after three pull-ups page is 4, and a pull-down sets it back to 1.
		if (appListAdapter == null
				|| reload || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			page = 1;
			pagersize = 7;
			params.put("page", page + "");
			params.put("pagesize", pagersize + "");
			} else if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
				// Pull-up asks for the next page; a reply without rows gives it back.
				page = ++page;
			// With page at 1, a pull-up requests page 2 with 7 rows.
			pagersize = 7;
			params.put("page", page + "");
			params.put("pagesize", pagersize + "");
		}
		String url = "http://c.xiazaicc.com/gameboxttsf/hotData?";
		// The fragment itself is passed as the callback, and the reply arrives in onRequestFinish
		// below.
		NetUtils.requestData(url, params, this);
	}

	@Override
	public boolean onBackPressed() {
		// Never consumes the back press, so the host handles it.
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// The flag is read and cleared before anything else, so one broadcast affects only the
		// reply to its own request, and later pulls go by mode again.
		boolean reloaded = reload;
		reload = false;
		System.out.println(json);
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<AppInfo> datas = null;
		if(kpyxBeank!=null){
			datas = kpyxBeank.data;
		}
		// No adapter yet means this is the first reply. Missing data shows the retry view, an
		// empty list shows the empty view, and otherwise the adapter is built.
		if (appListAdapter == null) {
		if (datas == null) {
			pullToRefreshView.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// appListAdapter is still null here, so initData asks for page 1 again.
					initData();
					pullToRefreshView.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
				}
			});	
		}else if (datas.isEmpty()){
			stateLayout.showEmptyView();	
		} else {
			stateLayout.showContentView();	
			// Filtering happens before the adapter takes the list, so the adapter only ever holds
			// rows that have an address.
			KpyxBean.dropEntriesWithoutAddress(datas);
			// Later replies change rows through getDatas() on this adapter rather than by building
			// a new one.
			appListAdapter = new AppListAdapter(datas);
			pullToRefreshView.setAdapter(appListAdapter);		
			headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
		}
	} else if (datas != null && !datas.isEmpty()) {
			// Pull-down replaces the rows, while pull-up appends to them. Every load filters out
			// the Address entries.
			KpyxBean.dropEntriesWithoutAddress(datas);
			// Uses the local copy because the field was cleared at the top of this method.
			if (reloaded || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
				appListAdapter.getDatas().clear();
			}
			appListAdapter.getDatas().addAll(datas);
			appListAdapter.notifyDataSetChanged();
			// Ends the pull animation started by the list.
			pullToRefreshView.onRefreshComplete();
			headerView.setLastUpdatedLabel(DateFormat.format(
					"yyyy-MM-dd kk:mm:ss", new Date()));
	} else {
			// An empty or unparsed reply after the first load undoes the page step. If page 3
			// comes back empty, page returns to 2, so the next pull-up asks for 3 again. Page 1
			// never drops below 1.
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
	}
}
	/**
	 * A local broadcast with the action below and data "refresh" reloads page 1 of the list,
	 * whatever the current pull mode.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			//1.创建广播管理器（LocalBroadcastManager）
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(getActivity());
			//2.定义广播接收器
			IntentFilter intentFilter = new IntentFilter();
			// A sender must use this exact action string, and "refresh" as its "data" extra, to
			// reach the receiver.
			intentFilter.addAction("android.intent.action.CART_BROADCAST");

			// Registered here and unregistered in onDestroyView, so each created view has exactly
			// one live receiver.
			mItemViewListClickReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String  msg = intent.getStringExtra("data");
					if ("refresh".equals(msg)) {
						refresh();
					}
				}
			};
			//3.注册广播接收器到广播管理器上
			broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
		}

	@Override
	public void onDestroyView() {
		// The null check and reset keep a second call from unregistering a receiver twice.
		if (mItemViewListClickReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
		super.onDestroyView();
	}

	private void refresh() {
		// The flag must be set before initData, which reads it to force page 1.
		reload = true;
		initData();
	}
}
