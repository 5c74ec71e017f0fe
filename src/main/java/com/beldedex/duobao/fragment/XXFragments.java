/*
 * Shows one category's apps in a pull-to-refresh list that loads seven items per page and opens a
 * detail screen when an item is tapped. initView builds the list and its labels, initListener
 * routes both pull gestures to initData, and initData sends the page request with this fragment
 * passed as the receiver, so the result comes back in onRequestFinish. The adapter and the page
 * counter are the state shared by request and response, and a null adapter means no first page has
 * been shown yet.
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

public class XXFragments extends BaseFragments {

	/**
	 * Proxy for the top (pull-down) loading layout only; its last-updated label is stamped after
	 * each successful load.
	 */
	private ILoadingLayout headerView;
	/**
	 * Proxy for the bottom (pull-up) loading layout only.
	 */
	private ILoadingLayout footerView;
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Stays null until a first response with data arrives; initData and onRequestFinish both test
	 * it to tell a first load from later ones.
	 */
	private AppListAdapter appListAdapter;

	@Override
	public CharSequence getTitle() {
		return "策略塔防";
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}

	@Override
	public void initView() {
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH allows pull-down refresh and pull-up load-more, and getCurrentMode later tells
		// which gesture started a request.
		pullToRefreshView.setMode(Mode.BOTH);
		initHeaderViewAndFooterView();
	}

	/**
	 * 初始化headerView和footerView
	 */
	private void initHeaderViewAndFooterView() {
		// The flag pairs select start layouts here and end layouts below, so header and footer
		// each get their own labels.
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
				// Both directions end up here; initData reads the current mode to choose between
				// restarting at page one and fetching the next page.
				initData();
			}
		});
		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses parent.getItemAtPosition rather than the adapter's list, so any header rows
				// the list view adds are accounted for.
				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("softId", appInfo.softId);
				startActivity(intent);
			}
		});
	}
	/**
	 * Last page number requested, kept between calls so a pull-up can advance it.
	 */
	int page;
	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<>();
		int pagersize = 7;
		// Example: the first load sends page=1 and pagesize=7, two pull-ups then send page=2 and
		// page=3, and a pull-down resets to page=1; with an adapter and any other mode, params
		// stay empty.
		if (appListAdapter == null || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {// 首次加载或下拉刷新时将页数置为1
			page = 1;
			params.put("page", page + "");
			params.put("pagesize", pagersize + "");
		} else if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			page++;
			params.put("page", page + "");
			params.put("pagesize", pagersize + "");
		}
		NetUtils.requestData("http://games.example/gameboxttsf/getInfo?CatalogID=310&", params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// A parse that returns null and a bean with no data list both leave datas null.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<AppInfo> datas = null;
		if (kpyxBeank != null) {
			datas = kpyxBeank.data;
		}
		if (appListAdapter == null) {// 第一次加载的时候，adapter为null
			// Only a non-empty first response creates the adapter, so after a fail or empty view
			// the next response is still handled as a first load.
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
			// A later response that is missing or empty leaves the shown list unchanged.
			if (datas != null && !datas.isEmpty()) {
				// A pull-down replaces the adapter's list and a pull-up appends to it; the
				// adapter's own list is mutated and then notified.
				if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			} else if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
				page--;
			}
		}
		pullToRefreshView.onRefreshComplete();
	}
}
