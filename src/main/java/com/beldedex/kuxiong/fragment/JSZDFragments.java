/*
 * Shows a paged app list for one fixed catalog in a pull-to-refresh ListView. A pull at either end
 * calls initData, which picks the page and hands the request to NetUtils.requestData, with the
 * reply arriving in onRequestFinish. The adapter field marks whether the first load has finished:
 * before it exists, a reply chooses the base class's fail, empty or content view; after, a reply
 * replaces or extends the adapter's rows. Tapping a row opens AppDetailActivity with that row's
 * softId.
 */
package com.beldedex.kuxiong.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.kuxiong.AppDetailActivity;
import com.beldedex.kuxiong.R;
import com.beldedex.kuxiong.adapter.AppListAdapter;
import com.beldedex.kuxiong.bean.KpyxBean;
import com.beldedex.kuxiong.utils.JsonUtil;
import com.beldedex.kuxiong.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSZDFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private AppListAdapter appListAdapter;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;

	@Override
	public CharSequence getTitle() {
		return "赛车竞技";
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}

	@Override
	public void initView() {
		pullToRefreshView=(PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		initHeaderViewAndFooterView();
	}

	private void initHeaderViewAndFooterView() {
		headerView = pullToRefreshView.getLoadingLayoutProxy(true,false);
		headerView.setPullLabel("下拉以刷新");
		headerView.setReleaseLabel("松开以刷新");
		headerView.setRefreshingLabel("正在刷新...");
		footerView = pullToRefreshView.getLoadingLayoutProxy(false,true);
		footerView.setPullLabel("上拉以加载更多");
		footerView.setReleaseLabel("松开以加载更多");
		footerView.setRefreshingLabel("正在加载更多...");
	}

	@Override
	public void initListener() {
		// Both pull directions end up here, because initData reads the direction itself.
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context,AppDetailActivity.class);
				intent.putExtra("softId",appInfo.softId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<>();
		int pagersize = 7;
		// First load and top pulls reset page to 1, while bottom pulls add one, so pulls after
		// page 1 request 2, 3 and so on, seven items each.
		if (appListAdapter == null ||
				pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			page = 1;
			params.put("page", ""+page);
			params.put("pagesize", ""+pagersize);
		}else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			page++;
			params.put("page", ""+page);
			params.put("pagesize", ""+pagersize);
		}
		// The page parameters from the TreeMap are added to a request URL that already fixes the
		// catalog.
		NetUtils.requestData("http://apps.example/gameboxttsf/getInfo?CatalogID=317&", params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	/**
	 * Page number of the latest request, set only by initData.
	 */
	int page;
	@Override
	public void onRequestFinish(String json) {
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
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
		// On the first reply, missing data shows the fail view, an empty list shows the empty
		// view, and any rows are shown unfiltered.
		if (appListAdapter == null){
			if(datas==null){
				stateLayout.showFailView();
			}else if (datas.isEmpty()){
				stateLayout.showEmptyView();
			}else{
				stateLayout.showContentView();
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		}else {
			if (datas != null && !datas.isEmpty()){
				// Rows from a top pull replace the list, while rows from a bottom pull are
				// appended. Only a non-empty reply changes anything.
				if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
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
