/*
 * Shows a pull-to-refresh list of app entries fetched page by page, seven rows a page. initData
 * builds page and pagesize parameters and hands the request to NetUtils with this fragment as the
 * callback; the reply arrives in onRequestFinish, which parses it into KpyxBean, builds the
 * adapter on the first non-empty reply and afterwards replaces or appends rows. Pulling from the
 * top or a local "refresh" broadcast reloads page 1; pulling from the bottom loads the next page.
 * The broadcast receiver is registered in onActivityCreated and released in onDestroyView.
 */
package com.beldedex.ottt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldedex.ottt.AppDetailActivity;
import com.beldedex.ottt.R;
import com.beldedex.ottt.adapter.AppListAdapter;
import com.beldedex.ottt.bean.KpyxBean;
import com.beldedex.ottt.bean.KpyxBean.AppInfo;
import com.beldedex.ottt.utils.JsonUtil;
import com.beldedex.ottt.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class BTFragments  extends BaseFragments{
	
	private AppListAdapter appListAdapter;
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Page of the latest request; onRequestFinish reads it to choose between replacing and
	 * appending rows.
	 */
	int page;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	/**
	 * Failure view, shown when the first reply cannot be parsed into any data; tapping it retries.
	 */
	LinearLayout linearLayout;
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	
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
		linearLayout=(LinearLayout) findView(R.id.failView);
		pullToRefreshView=(PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH enables pulls from either end; initData tells them apart with getCurrentMode.
		pullToRefreshView.setMode(Mode.BOTH);
		initHeaderViewAndFooterView();
	}

	private void initHeaderViewAndFooterView() {
		// The two boolean arguments select only the header here and only the footer below, so each
		// end gets its own labels.
		headerView=pullToRefreshView.getLoadingLayoutProxy(true,false);
		headerView.setPullLabel("下拉以刷新");
		headerView.setReleaseLabel("松开以刷新");
		headerView.setRefreshingLabel("正在刷新...");
		footerView=pullToRefreshView.getLoadingLayoutProxy(false,true);
		footerView.setPullLabel("上拉以加载更多");
		footerView.setReleaseLabel("松开以加载更多");
		footerView.setRefreshingLabel("正在加载更多...");
	}

	@Override
	public void initListener() {
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Either pull direction arrives here; initData picks the page from the current
				// mode.
				initData();
			}
		});
		
		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);

				Intent xqymBean= new Intent(context, AppDetailActivity.class);
				// The "softId" extra name matches Keys.SOFTID.
				xqymBean.putExtra("softId", appInfo.softId);
				startActivity(xqymBean);
			}
		});
	}

	@Override
	public void initData() {
		int pagersize;
		TreeMap<String,String> params=new TreeMap<String,String>();
		// The first load, any pull from the top and a refresh restart at page 1.
		if(appListAdapter==null||reload||pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_START){
			reload = false;
			page = 1;
			pagersize =7;
			params.put("page", ""+page);
			params.put("pagesize", ""+pagersize);
		}else if(pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_END){
			// page is advanced before the response arrives; onRequestFinish steps it back when a
			// load-more brings no rows.
			page++;
			pagersize =7;
			params.put("page", ""+page);
			params.put("pagesize", ""+pagersize);
		}
		// If neither branch above ran, params stays empty and the request carries no page.
		String url="http://api.example/gameboxttsf/hotData?";
		NetUtils.requestData(url, params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		System.out.println(json);
		KpyxBean kpyxBeank=JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<AppInfo> datas=null;
		if(kpyxBeank!=null){
			datas=kpyxBeank.data;
		}
		// A null adapter means no rows have been shown yet, so the reply is handled as a first
		// load.
		if (appListAdapter == null) {
			if (datas == null) {
				pullToRefreshView.setVisibility(View.GONE);
				linearLayout.setVisibility(View.VISIBLE);
				linearLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// With the adapter still null, this retry takes initData's page 1 branch.
						initData();
						pullToRefreshView.setVisibility(View.VISIBLE);
						linearLayout.setVisibility(View.GONE);
					}
				});
			} else if (datas.isEmpty()) {
			    // The adapter stays null, so the next reply is again treated as a first load.
			    stateLayout.showEmptyView();
			} else {
				stateLayout.showContentView();
				KpyxBean.dropEntriesWithoutAddress(datas);

				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);

				// The kk pattern prints the hour of day as 1 to 24.
				headerView.setLastUpdatedLabel(DateFormat.format(
						"yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else if (datas != null && !datas.isEmpty()) {
			// Page 1, from a pull from the top or a refresh, swaps out the old rows; a pull from
			// the bottom appends the new ones after them.
			KpyxBean.dropEntriesWithoutAddress(datas);
			if (page == 1) {
				appListAdapter.getDatas().clear();
			}
			appListAdapter.getDatas().addAll(datas);
			appListAdapter.notifyDataSetChanged();

			headerView.setLastUpdatedLabel(DateFormat.format(
					"yyyy-MM-dd kk:mm:ss", new Date()));
		} else if (page > 1) {
			page--;
		}
		// Ends the pull, also when a later page comes back empty or fails.
		pullToRefreshView.onRefreshComplete();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager myBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter myIntentFilter = new IntentFilter();
		// The receiver is registered through LocalBroadcastManager, so only broadcasts sent within
		// this app's process reach it.
		myIntentFilter
				.addAction("android.intent.action.CART_BROADCAST");
		// A local broadcast whose "data" extra is "refresh" reloads page 1 of the list.
		mItemViewListClickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String msg = intent.getStringExtra("data");
				if ("refresh".equals(msg)) {
					refresh();
				}
			}
		};

		myBroadcastManager.registerReceiver(mItemViewListClickReceiver,
				myIntentFilter);

	}

	private void refresh() {
		// Forces initData's page 1 branch even if the last pull was from the bottom.
		reload = true;
		initData();
	}

	@Override
	public void onDestroyView() {
		// Clearing the field afterwards keeps a later onDestroyView from unregistering the same
		// receiver twice.
		if (mItemViewListClickReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
		super.onDestroyView();
	}
}
