/*
 * Shows a paged pull-to-refresh list of recommended app entries, loaded through NetUtils and
 * opened in AppDetailActivity on tap. initData chooses the page from the pull direction and from
 * appListAdapter, whose null value marks that no page has been shown. onRequestFinish filters the
 * first page, builds the adapter from it, and merges later pages into the adapter's list. A local
 * broadcast carrying "refresh" reloads the list through the same initData path.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.beldedex.stnn.AppDetailActivity;
import com.beldedex.stnn.R;
import com.beldedex.stnn.adapter.AppListAdapter;
import com.beldedex.stnn.bean.KpyxBean;
import com.beldedex.stnn.bean.KpyxBean.AppInfo;
import com.beldedex.stnn.utils.JsonUtil;
import com.beldedex.stnn.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class KPFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	private AppListAdapter appListAdapter;
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;

	@Override
	public CharSequence getTitle() {
		return "评分推荐";
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}

	@Override
	public void initView() {
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH allows both pull-down reload and pull-up paging; getCurrentMode later tells which
		// one fired.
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
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The clicked row's AppInfo supplies the softId passed to the detail screen.
				KpyxBean.AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context,AppDetailActivity.class);
				intent.putExtra("softId", appInfo.softId);
				startActivity(intent);

			}
		});
	}

	/**
	 * Last page number requested, shared between initData and the pull direction that advances or
	 * resets it.
	 */
	int page;
	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// No adapter yet or a pull from the top means page 1; a pull from the bottom advances one
		// page. Example: after page 1, two pulls up request pages 2 and 3, then a pull down
		// requests page 1 again; page size is always 7.
		if(appListAdapter == null || reload || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START){
			reload = false;
			page = 1;
			int pagersize = 7;
			params.put("page", page+"");
			params.put("pagesize", pagersize+"");
		}else if(pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END){
			page++;
			int pagersize = 7;
			params.put("page", page+"");
			params.put("pagesize", pagersize+"");
		}
		// Passing this fragment makes onRequestFinish the handler for the reply.
		NetUtils.requestData(
				"http://c.gamedata.example/gameboxttsf/bestData?",
				params, this);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// Unparsable JSON or a missing data field both leave datas null, which is treated as
		// failure.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<AppInfo> datas = null;
		if (kpyxBeank != null) {
			datas = kpyxBeank.data;
		}
		// A later load that brings no rows still ends the pull, and a pull-up gives its page back.
		if (appListAdapter != null && (datas == null || datas.isEmpty())) {
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		// Until the adapter exists, the reply decides between the fail, empty and content states.
		if (appListAdapter == null) {
			if (datas == null) {
				stateLayout.showFailView();
			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {
				KpyxBean.dropEntriesWithoutAddress(datas);

				stateLayout.showContentView();
				// The filtered list becomes the adapter's data; later pages are added to it
				// through getDatas.
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format(
						"yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else {
			// After the first page, an empty or failed reply leaves the shown list untouched.
			if (datas == null || datas.isEmpty()) {
				
			} else {
				// A pull from the top replaces the list with fresh page-1 items, while a pull from
				// the bottom appends.
				KpyxBean.dropEntriesWithoutAddress(datas);
				if (page == 1) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				// Ends the pull animation and refreshes the header's last-updated time after the
				// merge.
				pullToRefreshView.onRefreshComplete();
				headerView.setLastUpdatedLabel(DateFormat.format(
						"yyyy-MM-dd kk:mm:ss", new Date()));
			}
		}
	}

	@Override
	//注册广播的接受者
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		// Reloads when a local broadcast with this action carries the "data" extra "refresh".
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mItemViewListClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msg = intent.getStringExtra("data");
				if ("refresh".equals(msg)){
					refresh();
				}
			}
		};
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);

	}
	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
		super.onDestroyView();
	}

	/**
	 * Delegates to initData, which then reloads page 1 whatever the current pull mode.
	 */
	private void refresh() {
		reload = true;
		initData();
	}
}
