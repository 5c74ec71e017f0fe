/*
 * Shows a paged list of apps that the user can pull from either end. initData asks for 7 rows per
 * page: page 1 on the first load, on a pull-down or on a reload, and the next page on a pull-up.
 * onRequestFinish filters the reply with KpyxBean.dropEntriesWithoutAddress. The first usable
 * reply builds the adapter; later ones replace or extend its rows. A local broadcast whose data is
 * "refresh" reloads from page 1, and tapping a row opens AppDetailActivity with the row's softId.
 */
package com.beldedex.guozi.fragment;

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

import com.beldedex.guozi.AppDetailActivity;
import com.beldedex.guozi.R;
import com.beldedex.guozi.adapter.AppListAdapter;
import com.beldedex.guozi.bean.KpyxBean;
import com.beldedex.guozi.utils.JsonUtil;
import com.beldedex.guozi.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

//热门排行
public class BTFragments extends BaseFragments {
	/**
	 * Stays null until the first non-empty reply; while it is null, initData always asks for page
	 * 1.
	 */
	private AppListAdapter appListAdapter;

	private PullToRefreshListView pullToRefreshView;

	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	/**
	 * Last page requested: 1 after a load from the top, raised by each pull-up and lowered again
	 * when that pull-up brings no rows.
	 */
	int page;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	LinearLayout linearLayout;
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
		linearLayout = (LinearLayout) findView(R.id.failView);
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH allows pulling from either end; getCurrentMode then tells initData and
		// onRequestFinish which end was pulled.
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
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down and a pull-up both land here; initData picks the page from
						// the current mode.
						initData();
					}
				});
		pullToRefreshView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The adapter is built only from AppInfo entries, which the cast relies
						// on; softId is the only field passed to the detail screen.
						KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent
								.getItemAtPosition(position);
						Intent intent = new Intent(
								BTFragments.this.context,AppDetailActivity.class);
						intent.putExtra("softId", appInfo.softId);
						startActivity(intent);

					}
				});
	}

	@Override
	public void initData() {
		String url = "http://c.xiazaicc.com/gameboxttsf/hotData?";
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Example: the first load sends page=1; two pull-ups then send page=2 and page=3; a
		// pull-down goes back to page=1. Any other mode leaves params empty.
		if (appListAdapter == null
				|| reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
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
		// The reply arrives in onRequestFinish, which reads the refresh and the pull mode again to
		// decide between replacing and appending.
		NetUtils.requestData(url, params, this);

	}

	@Override
	public boolean onBackPressed() {
		// Never consumes the back press.
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// The flag is read and cleared before any branch, so it affects only this reply and a
		// later pull-up appends again.
		boolean reloaded = reload;
		reload = false;
		System.out.println(json);
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
		if (kpyxBeank != null) {
			datas = kpyxBeank.data;

		}
		// Only the first reply builds the adapter and gets the fail and empty handling; later
		// replies are filtered the same way and merged into the existing list.
		if (appListAdapter == null) {
			// A reply that fails or does not parse swaps the list for the fail view, and tapping
			// that view retries and shows the list again.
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

			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {
				stateLayout.showContentView();
				//过滤掉空地址

				KpyxBean.dropEntriesWithoutAddress(datas);




				// Built from the filtered list, so entries without a usable address never reach
				// the screen.
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format(
						"yyyy-MM-dd kk:mm:ss", new Date()));
			}

		} else if (datas != null && !datas.isEmpty()) {
			KpyxBean.dropEntriesWithoutAddress(datas);
			// A reload or a pull-down replaces the rows; a pull-up appends the new page after
			// them.
			if (reloaded || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				appListAdapter.getDatas().clear();
			}
			appListAdapter.getDatas().addAll(datas);
			appListAdapter.notifyDataSetChanged();
			headerView.setLastUpdatedLabel(DateFormat.format(
					"yyyy-MM-dd kk:mm:ss", new Date()));
		} else if (page > 1) {
			// A pull-up that brings no rows gives its page back.
			page--;
		}
		// Runs for every reply, failures included, so the header or footer always leaves its
		// refreshing state.
		pullToRefreshView.onRefreshComplete();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		// Only local broadcasts with this action reach the receiver, and only those whose data
		// extra is "refresh" reload the list.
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
		broadcastManager.registerReceiver(mItemViewListClickReceiver,
				intentFilter);
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onActivityCreated and clears the field, so a second call
		// does nothing.
		if (mItemViewListClickReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
		super.onDestroyView();
	}

	private void refresh() {
		reload = true;
		initData();
	}
}
