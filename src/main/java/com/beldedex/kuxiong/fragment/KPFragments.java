/*
 * Shows a paged list of recommended apps in a pull-to-refresh ListView. Pulls at either end call
 * initData, which sends page and pagesize through NetUtils.requestData, and onRequestFinish
 * handles the JSON reply. The first successful reply filters out some entries, creates
 * appListAdapter and attaches it. Later replies, filtered the same way, replace or extend that
 * adapter's rows depending on the pull direction. A local broadcast with data "refresh" re-runs initData, and a row tap opens
 * AppDetailActivity for the row's softId.
 */
package com.beldedex.kuxiong.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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

public class KPFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private AppListAdapter appListAdapter;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	private boolean reloadFirstPage;
	private BroadcastReceiver mItemViewListClickReceiver;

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
		pullToRefreshView=(PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// Pulls are enabled at both the top and the bottom, and getCurrentMode later reports which
		// one happened.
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
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are KpyxBean.AppInfo objects taken from the adapter, and softId identifies
				// the app for the detail screen.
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
		// With no adapter yet, the request is always for page 1. With an adapter, a top pull
		// resets to page 1 and a bottom pull moves on, for example from 3 to 4, with seven items
		// per page.
		if (appListAdapter == null || reloadFirstPage ||
				pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			reloadFirstPage = false;
			page = 1;
			params.put("page", ""+page);
			params.put("pagesize", ""+pagersize);
		}else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			page++;
			params.put("page", ""+page);
			params.put("pagesize", ""+pagersize);
		}
		NetUtils.requestData("http://apps.example/gameboxttsf/bestData?", params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	/**
	 * Current page number, shared between successive initData calls.
	 */
	int page;
	@Override
	public void onRequestFinish(String json) {
		// A null bean and a bean with null data are both treated as a failed first load.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
		if (kpyxBeank != null) {
			datas = kpyxBeank.data;
		}
		if (appListAdapter == null){
			if(datas==null){
				stateLayout.showFailView();
			}else if (datas.isEmpty()){
				stateLayout.showEmptyView();
			}else{
				KpyxBean.dropEntriesWithoutAddress(datas);
				stateLayout.showContentView();
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		}else {
			if (datas != null && !datas.isEmpty()){
				KpyxBean.dropEntriesWithoutAddress(datas);
				// A reload of page one clears the old rows before the new ones are added, and a
				// later page keeps them.
				if (page == 1){
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}else if (page > 1){
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listens for the local CART_BROADCAST action and reloads only when the "data" extra
		// equals "refresh".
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
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
		super.onDestroyView();
	}

	private void refresh() {
		reloadFirstPage = true;
		initData();
	}
}
