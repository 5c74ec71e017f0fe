/*
 * Lists one category of apps in a pull-to-refresh list with seven items per page and opens the
 * detail screen for a tapped item. initView sets up the list and loading labels, initListener
 * sends both pull gestures to initData, and initData issues the page request with this fragment
 * passed along, so the response is handled in onRequestFinish. The adapter being null and the page
 * counter are the shared state: the first decides whether a response is a first load, the second
 * which page comes next.
 */
package com.beldedex.duobao.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.beldedex.duobao.AppDetailActivity;
import com.beldedex.duobao.R;
import com.beldedex.duobao.adapter.AppListAdapter;
import com.beldedex.duobao.bean.KpyxBean;
import com.beldedex.duobao.bean.KpyxBean.AppInfo;
import com.beldedex.duobao.utils.JsonUtil;
import com.beldedex.duobao.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class ZZFragments extends BaseFragments {

	/**
	 * Top loading layout proxy; its last-updated label is refreshed after each load that brings
	 * data.
	 */
	private ILoadingLayout headerView;
	/**
	 * Bottom loading layout proxy, used only for its labels.
	 */
	private ILoadingLayout footerView;
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Null until a first response carries data; both initData and onRequestFinish branch on this.
	 */
	private AppListAdapter appListAdapter;

	@Override
	public CharSequence getTitle() {
		return "益智休闲";
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}

	@Override
	public void initView() {
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH turns on pull-down refresh and pull-up load-more; getCurrentMode later tells which
		// started the request.
		pullToRefreshView.setMode(Mode.BOTH);
		initHeaderViewAndFooterView();
	}

	/**
	 * 初始化headerView和footerView
	 */
	private void initHeaderViewAndFooterView() {
		// (true, false) targets the start layouts and (false, true) below targets the end layouts.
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
				// Both gestures land here, and initData inspects the current mode to pick the
				// page.
				initData();
			}
		});
		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reading the item through parent.getItemAtPosition keeps positions right when the
				// list view adds header rows.
				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("softId", appInfo.softId);
				startActivity(intent);
			}
		});
	}
	/**
	 * Last page number requested, carried between calls so pull-up can move to the next page.
	 */
	int page;
	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<>();
		int pagersize = 7;
		// Example: first load requests page=1 with pagesize=7, each pull-up adds one (page=2,
		// page=3), and a pull-down starts again at page=1.
		if (appListAdapter == null || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {// 首次加载或下拉刷新时将页数置为1
			page = 1;
			params.put("page", page + "");
			params.put("pagesize", pagersize + "");
		} else if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			page++;
			params.put("page", page + "");
			params.put("pagesize", pagersize + "");
		}
		NetUtils.requestData("http://games.example/gameboxttsf/getInfo?CatalogID=306&", params, this);
		
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// A null bean or a bean without a data list leaves datas null.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<AppInfo> datas = null;
		if (kpyxBeank != null) {
			datas = kpyxBeank.data;
		}
		if (appListAdapter == null) {// 第一次加载的时候，adapter为null
			// Only a non-empty first response creates the adapter, so after the fail or empty view
			// the next response is again treated as a first load.
			if (datas == null) {
				stateLayout.showFailView();
			} else {
				if (datas.isEmpty()) {
					stateLayout.showEmptyView();
				} else {
					stateLayout.showContentView();
					appListAdapter = new AppListAdapter(datas);
					pullToRefreshView.setAdapter(appListAdapter);
					headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));

				}
			}
		} else {
			// A later response without data leaves the list unchanged.
			if (datas != null && !datas.isEmpty()) {
				// Pull-down clears the adapter's list so the new page replaces it; pull-up keeps
				// the old items and appends.
				if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				pullToRefreshView.onRefreshComplete();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			} else if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
				page--;
			}
		}
		pullToRefreshView.onRefreshComplete();
	}
}
