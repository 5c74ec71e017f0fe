/*
 * Shows a paged list of hot games, seven per request, fetched from a remote endpoint. A pull in
 * either direction, or a local "refresh" broadcast, calls initData. initData picks the page from
 * the pull mode and the reload flag, then sends the request with this fragment as the callback.
 * onRequestFinish parses the reply into KpyxBean and filters out entries without a usable address.
 * On the first reply it builds the adapter; after that it replaces or extends the adapter's list.
 * The page and reload fields are shared between the request and reply sides so that a failed
 * load-more can be undone.
 */
package com.beldedex.douyou.fragment;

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

import com.beldedex.douyou.AppDetailActivity;
import com.beldedex.douyou.R;
import com.beldedex.douyou.adapter.AppListAdapter;
import com.beldedex.douyou.bean.Keys;
import com.beldedex.douyou.bean.KpyxBean;
import com.beldedex.douyou.bean.KpyxBean.AppInfo;
import com.beldedex.douyou.utils.JsonUtil;
import com.beldedex.douyou.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class BTFragments extends BaseFragments {

	/**
	 * The last page number requested. It is 1 after any restart, raised by a load-more and lowered
	 * again when that load comes back empty.
	 */
	int page;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	LinearLayout linearLayout;
	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	private AppListAdapter appListAdapter;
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
		// failView is this fragment's own retry panel, used only when the first reply cannot be
		// parsed; stateLayout handles the empty case. initView must run before initListener and
		// initData, which use the list view found here.
		linearLayout=(LinearLayout) findView(R.id.failView);
		pullToRefreshView =(PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		pullToRefreshView.setMode(Mode.BOTH);//启用下拉刷新以及上拉加载更多功能
		initHeaderViewAndFooterView();
	}
	private void initHeaderViewAndFooterView() {
		// The proxy for (true, false) targets only the pull-down header, and the proxy for (false,
		// true) targets only the pull-up footer, so each gets its own labels.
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
				// Both pull directions arrive here, and initData reads the current mode to tell a
				// refresh from a load-more.
				initData();
			}
		});

		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KpyxBean.AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				Intent intent =new Intent(context, AppDetailActivity.class);
				// softId is the only value passed on to the detail screen.
				intent.putExtra(Keys.SOFTID, appInfo.softId);
				startActivity(intent);

			}

		});

	}

	@Override
	public void initData() {
		
		TreeMap<String,String> map =new TreeMap<String, String>();
		// A first load, a broadcast refresh and a pull from the top all restart at page 1.
		if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() ==Mode.PULL_FROM_START) {//起始页
			page = 1;
			int pagersize=7;
			map.put("page", "" + page);
			map.put("pagesize", ""+pagersize);
		} else if (pullToRefreshView.getCurrentMode() ==Mode.PULL_FROM_END) {//加载更多

			// Example: after pages 1 and 2 have loaded, a pull from the bottom asks for page 3.
			// onRequestFinish lowers it back to 2 if that page comes back empty.
			page++;
			int pagersize=7;
			map.put("page", "" + page);
			map.put("pagesize", ""+pagersize);
		}
		
		// In any other mode the map stays empty, and the request goes out without paging
		// parameters.
		NetUtils.requestData("http://games.example/gameboxttsf/hotData?", map, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onRequestFinish(String data) {
		 // reload is read and then cleared before parsing, so only the reply to a refresh sees it,
		 // and later pulls go back to mode-based paging.
		 boolean reloaded = reload;
		 reload = false;
		 System.out.println(data);
		KpyxBean kpyxBeank=JsonUtil.json2Bean(data, KpyxBean.class);
			ArrayList<AppInfo> datas=null;
			if(kpyxBeank!=null){
				 datas=kpyxBeank.data;
			}
			// With no adapter yet, this is the first reply.
			if (appListAdapter == null) {

				// If the first reply cannot be parsed, the list is hidden and failView shown.
				// Tapping failView retries initData and swaps the two views back at once, before
				// the new reply arrives.
				if (datas == null) {
					pullToRefreshView.setVisibility(View.GONE);
					linearLayout.setVisibility(View.VISIBLE);
					linearLayout.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View arg0) {
							initData();
							pullToRefreshView.setVisibility(View.VISIBLE);
							linearLayout.setVisibility(View.GONE);
						}
					});
				} else if(datas.isEmpty()){
					stateLayout.showEmptyView();
				} else {//获取到了数据
					stateLayout.showContentView();
					// The list is filtered before the adapter is built. After that the adapter is
					// kept, and later replies change its list through getDatas() instead of
					// replacing it.
					KpyxBean.dropEntriesWithoutAddress(datas);

					appListAdapter =new AppListAdapter(datas);
					pullToRefreshView.setAdapter(appListAdapter);
					headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
				}

			} else {
				if (datas != null && !datas.isEmpty()) {
					// A pull from the top or a refresh replaces the list. Otherwise the new page is appended.
					if (reloaded || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
						appListAdapter.getDatas().clear();
					}
					KpyxBean.dropEntriesWithoutAddress(datas);
					appListAdapter.getDatas().addAll(datas);
					appListAdapter.notifyDataSetChanged(); 

					// Ends the pull spinner. Both the data path and the empty path below call it,
					// so a pull never stays stuck refreshing.
					pullToRefreshView.onRefreshComplete();
					
					headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
				} else {
					// Undoes the page++ of a failed load-more, so the same page is asked for again
					// next time. A reload has already reset to page 1 and is left as it is.
					if (!reloaded && pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
						page--;
					}
					pullToRefreshView.onRefreshComplete();
				}
			}
	}
	/**
	 * Listens on the local broadcast bus. A "data" extra equal to "refresh" reloads page 1,
	 * whatever the list's current mode.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager broadcastManager=LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter =new IntentFilter();
		// The receiver only gets intents with this action, and LocalBroadcastManager delivers only
		// broadcasts sent within this app.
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
		// Registered here and unregistered in onDestroyView, where the null check keeps a second
		// call from unregistering twice.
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
		// Setting reload before initData forces page 1 in the request, and makes onRequestFinish
		// clear the list instead of appending to it.
		reload = true;
		initData();
		
	}
	
}
