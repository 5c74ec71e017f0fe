/*
 * Shows a paged, pull-to-refresh list of apps loaded from a remote hot-data endpoint, and opens an
 * app's detail screen on tap. initData builds the request for page 1 or the next page from the
 * pull direction, the reload flag and whether an adapter exists; onRequestFinish parses the reply,
 * drops rows without a usable address and either builds the adapter or replaces or extends its
 * rows. The page counter is shared by both and is stepped back when a pull-up brings nothing. A
 * local broadcast asking for "refresh" reloads page 1.
 */
package com.beldedex.stnn.fragment;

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

import com.beldedex.stnn.AppDetailActivity;
import com.beldedex.stnn.R;
import com.beldedex.stnn.adapter.AppListAdapter;
import com.beldedex.stnn.bean.KpyxBean;
import com.beldedex.stnn.bean.Keys;
import com.beldedex.stnn.utils.JsonUtil;
import com.beldedex.stnn.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class BTFragments extends BaseFragments{



	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	private AppListAdapter appListAdapter;
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	LinearLayout linearLayout;
	/**
	 * Last page asked for, starting at 1; initData moves it before sending, and onRequestFinish
	 * reads it to tell a reload (1) from an append.
	 */
	int page;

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
		linearLayout = (LinearLayout) findView(R.id.failView);
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		//设置listview的刷新模式,
		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		//用于初始化自定义的下拉加载上拉刷新头
		initHeaderViewAndFooterView();
	}


	//用于初始化自定义的下拉加载上拉刷新头
	private void initHeaderViewAndFooterView() {
		//1.参数为true，是pullDownToRefresh头；参数为false，是pullUpToRefresh头
		boolean includeStart = true, includeEnd = false;
		//取下拉头的代理
		headerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
		//2.设置默认文字
		headerView.setPullLabel("下拉以刷新");
		headerView.setReleaseLabel("松开以刷新");
		headerView.setRefreshingLabel("正在刷新...");

		includeStart = false;
		includeEnd = true;
		//取上拉头的代理
		footerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
		//2.设置默认文字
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
		// The cast below relies on the adapter being built only from KpyxBean.AppInfo rows, as
		// onRequestFinish does.
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo)parent.getItemAtPosition(position);

				Intent intent=new Intent(context,AppDetailActivity.class);
				String softId = appInfo.softId;
				intent.putExtra(Keys.SOFTID,softId);
				startActivity(intent);

			}
		});
	}

	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// First load, forced reload and pull-down all restart at page 1; a pull-up moves to the
		// next page. If neither case applies, no page fields are sent.
		if (appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			reload = false;
			page = 1;
			// Seven rows per page; the TreeMap keeps the query fields sorted by key.
			int pagersize = 7;
			params.put("page",""+page);
			params.put("pagesize",""+pagersize);
		} else {
			if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				// Page is raised before the reply arrives, so a reply with no rows must lower it
				// again in onRequestFinish.
				page++;
				int pagersize = 7;
			 	params.put("page",""+page);
				params.put("pagesize",""+pagersize);
			}
		}
		String url = "http://c.gamebox.example/gameboxttsf/hotData?";
		NetUtils.requestData(url, params, this);


	}



	@Override
	public boolean onBackPressed() {
		// 自定义处理返回
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		System.out.println(json);
		// A reply that does not parse leaves datas null, which counts as a failed load below.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json,KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
		if (kpyxBeank!=null) {
			datas = kpyxBeank.data;
		}
		// A later load that brings no rows still ends the pull, and a pull-up gives its page back.
		if (appListAdapter != null && (datas == null || datas.isEmpty())) {
			// E.g. a pull-up asked for page 3 and got nothing: page drops back to 2, so the next
			// pull-up asks for 3 again. An empty reload of page 1 keeps the rows already shown.
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		if (appListAdapter == null) {
			// First load failed: the list is swapped for the failure view, and tapping that view
			// retries initData and shows the list again.
			if (datas == null) {
				pullToRefreshView.setVisibility(View.GONE);
				linearLayout.setVisibility(View.VISIBLE);
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						initData();
						pullToRefreshView.setVisibility(View.VISIBLE);
						linearLayout.setVisibility(View.GONE);
					}
				});
			}else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {
				stateLayout.showContentView();
				// Filtering can leave this list empty; the adapter is still created from it.
				KpyxBean.dropEntriesWithoutAddress(datas);
				// Later pages go through the same filters before they are appended.
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				//设置最后一次刷新时间
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else {
			// An empty or failed later page returns here; the pull was ended above.
			if (datas == null || datas.isEmpty()) {
				return;
			} else {
				KpyxBean.dropEntriesWithoutAddress(datas);
				// A page-1 reply replaces every row, as after a pull-down or a broadcast refresh;
				// any other page is appended.
				if (page == 1) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				pullToRefreshView.onRefreshComplete();
				//设置最后一次刷新时间
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));

			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listens on the app's local broadcast manager for this action; only an Intent whose
		// "data" extra is "refresh" triggers a reload.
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
		// Registered every time the activity is created, and unregistered in onDestroyView.
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}
	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
		super.onDestroyView();
	}

	private void refresh() {
		// Without the flag, initData would follow the list's current pull mode and could fetch the
		// next page instead of page 1.
		reload = true;
		initData();
	}
}
