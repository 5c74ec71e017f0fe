/*
 * Shows a pull-to-refresh list of app entries from one catalog and opens a detail screen for the
 * tapped entry. initView sets up the list and its header and footer labels, initListener routes
 * every pull to initData, and initData builds page parameters and sends a request with this
 * fragment as the callback. onRequestFinish parses the reply and either builds the adapter on the
 * first success or later replaces or extends its data. The page field and whether appListAdapter
 * exists are the shared state that tell a first load, a pull-down and a pull-up apart.
 */
package com.beldedex.stnn.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.stnn.AppDetailActivity;
import com.beldedex.stnn.R;
import com.beldedex.stnn.adapter.AppListAdapter;
import com.beldedex.stnn.bean.KpyxBean;
import com.beldedex.stnn.utils.JsonUtil;
import com.beldedex.stnn.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class XXFragments extends BaseFragments {

	private PullToRefreshListView pullToRefreshView;
	private AppListAdapter appListAdapter;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	/**
	 * Last page number requested; it is reset to 1 on a first load or a pull-down and raised by 1
	 * on each pull-up.
	 */
	int page;

	public CharSequence getTitle() {

		return "策略塔防";
	}

	public Object getContentView() {

		return R.layout.fragment_jsby;
	}

	// 初始化视图
	public void initView() {

		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);

		// BOTH enables the pull-down header and the pull-up footer, and both fire the same
		// listener, so initData reads the current mode to tell them apart.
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

	public void initListener() {

		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});

		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The tapped row's AppInfo supplies only its softId, which the detail activity
				// receives as an extra.
				KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("softId",appInfo.softId);
				startActivity(intent);
			}
		});
	}


	public void initData() {

		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		// A null adapter means no list has loaded yet, so page 1 is requested whatever the mode;
		// for example, after two pull-ups page is 3, and a pull-down sends it back to 1.
		if(appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			page= 1;
			int pagersize = 7;
			treeMap.put("page", 	page+"");
			treeMap.put("pagesize", pagersize+"");
		} else if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			page = page + 1;
			int pagersize = 7;
			treeMap.put("page", 	page+"");
			treeMap.put("pagesize", pagersize+"");
		}
		NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=310&", treeMap, this);
	}


	public boolean onBackPressed() {

		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// When parsing yields no bean, datas stays null and is treated as a failed request.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
		if(kpyxBeank != null) {
			datas = kpyxBeank.data;
		}


		// A later load that brings no rows still ends the pull, and a pull-up gives its page back.
		if (appListAdapter != null && (datas == null || datas.isEmpty())) {
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		// Until an adapter exists, the reply chooses the fail, empty or content view, and only a
		// non-empty list creates the adapter.
		if(appListAdapter == null) {
			if(datas == null) {
				stateLayout.showFailView();
			} else if(datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {
				stateLayout.showContentView();
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else {
			if(datas != null && !datas.isEmpty()) {
				if(pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// A pull-down replaces the entries shown, while a pull-up appends the new page
					// after them.
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				pullToRefreshView.onRefreshComplete();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		}
	}
	
}
