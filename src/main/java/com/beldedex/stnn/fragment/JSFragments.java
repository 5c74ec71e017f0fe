/*
 * Shows a paged, pull-to-refresh list of app entries fetched from a remote endpoint, and opens a
 * detail screen for a tapped entry. initView finds the list and a retry panel, and initListener
 * wires pulls to initData and taps to AppDetailActivity. initData builds the page parameters and
 * sends the request, and the reply arrives in onRequestFinish. The page field and appListAdapter
 * are shared state: a null adapter means nothing has loaded yet, which both selects page 1 and
 * routes the reply to first-load handling. A local broadcast can also trigger a reload.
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
import android.widget.LinearLayout;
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

public class JSFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	private AppListAdapter appListAdapter;
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;

	/**
	 * Retry panel shown in place of the list when the first load returns no parsable data.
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
		linearLayout = (LinearLayout) findView(R.id.failView);


		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH lets the user pull from the top to reload and from the bottom to fetch the next
		// page; getCurrentMode later tells these apart.
		pullToRefreshView.setMode(Mode.BOTH);
		initHeaderViewAndFooterView();
	}

	private void initHeaderViewAndFooterView() {
		// The boolean pair picks which loading layouts the proxy covers: (true, false) the top
		// header only, and (false, true) below the bottom footer only.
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
				// The adapter holds AppInfo items, so the clicked row's item is cast to read the
				// softId that the detail screen receives.
				KpyxBean.AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context,AppDetailActivity.class);
				intent.putExtra("softId", appInfo.softId);
				startActivity(intent);

			}
		});
	}

	/**
	 * Number of the last page requested; initData resets or advances it according to the pull
	 * direction.
	 */
	int page;
	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// A null adapter means no page is shown yet, so the first load and any pull from the top
		// both restart at page 1 with 7 items per page. Example: the first load sends page=1, two
		// pulls from the bottom send page=2 then page=3, and a pull from the top sends page=1
		// again.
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
		// The fragment is passed as the receiver, and the reply is handled in onRequestFinish.
		NetUtils.requestData(
				"http://c.gamedata.example/gameboxttsf/newData?",
				params, this);

	}
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		System.out.println(json);
		// Unparsable JSON and a missing data field both leave datas null, which is treated as a
		// failed load.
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
		// Before the adapter exists, the reply decides which state to show; afterwards it only
		// updates the existing list.
		if (appListAdapter == null) {
			if (datas == null) {
				pullToRefreshView.setVisibility(View.GONE);
				linearLayout.setVisibility(View.VISIBLE);
				// Tapping the retry panel requests again and puts the list back; if that request
				// also fails, the panel is shown again with a fresh listener.
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        initData();
						pullToRefreshView.setVisibility(View.VISIBLE);
						linearLayout.setVisibility(View.GONE);
					}
				});
			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {
				KpyxBean.dropEntriesWithoutAddress(datas);

				stateLayout.showContentView();
				// The adapter wraps this filtered list, and later pages are appended through
				// getDatas, so the two filters apply only to this first page.
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format(
						"yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else {
			// Once a list is shown, an empty or failed reply leaves the current items as they are.
			if (datas == null || datas.isEmpty()) {

			} else {
				// A pull from the top replaces the shown items; a pull from the bottom appends the
				// new page after them.
				KpyxBean.dropEntriesWithoutAddress(datas);
				if (page == 1) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				// Ends the header or footer animation started by the pull.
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
		// Any local broadcast with this action and a "data" extra equal to "refresh" reloads the
		// list through refresh.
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
	 * Reloads page 1 through initData, whichever way the list was last pulled.
	 */
	private void refresh() {
		reload = true;
		initData();
	}
}
