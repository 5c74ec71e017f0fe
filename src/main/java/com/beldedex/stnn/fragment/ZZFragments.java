/*
 * Lists apps from one catalog in a pull-to-refresh list, 7 entries per page, and opens the detail
 * activity for a tapped entry by passing its softId. initListener uses pullToRefreshView, so it
 * depends on initView having created and configured the list first. Each refresh callback reruns
 * initData, which sends the request with this fragment as the callback, so onRequestFinish turns
 * the reply into the adapter's data. The page field, together with whether appListAdapter exists,
 * carries state between calls.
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

public class ZZFragments extends BaseFragments {

	private PullToRefreshListView pullToRefreshView;
	private AppListAdapter appListAdapter;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	/**
	 * Page counter that initData keeps across calls; pull-ups increase it, and a first load or a
	 * pull-down resets it.
	 */
	int page;

	public CharSequence getTitle() {

		return "益智休闲";
	}

	public Object getContentView() {

		return R.layout.fragment_jsby;
	}

	// 初始化视图
	public void initView() {

		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);

		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		initHeaderViewAndFooterView();
	}

	private void initHeaderViewAndFooterView() {
		// The header proxy (start only) and the footer proxy (end only) get separate labels, and
		// the header is kept so it can show the last update time.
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
				KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("softId",appInfo.softId);
				startActivity(intent);
			}
		});
	}


	public void initData() {

		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		// For example, a first load sends page=1 and pagesize=7, two pull-ups then send page 2 and
		// page 3, and a pull-down resets page to 1.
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
		NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=306&", treeMap, this);
	}


	public boolean onBackPressed() {

		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// If parsing yields no bean, datas stays null and the reply counts as a failure.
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
		// A null adapter makes the reply choose the fail, empty or content view. Because only a
		// non-empty list creates the adapter, a failed first load leaves the next pull on page 1.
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
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				// notifyDataSetChanged redraws the rows after the adapter's list is changed in
				// place, and onRefreshComplete then ends the pull indicator.
				appListAdapter.notifyDataSetChanged();
				pullToRefreshView.onRefreshComplete();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		}
	}
	
}
