/*
 * Shows a paged app list, seven entries per request, with pull-down reload and pull-up paging. A
 * pull in either direction and a local "refresh" broadcast all go through initData, which picks
 * the page from the reload flag, the pull mode and whether appListAdapter exists, then passes
 * itself to NetUtils.requestData. onRequestFinish parses the JSON into KpyxBean, drops entries
 * without an address, and then either builds the adapter or replaces or extends its list.
 */
package com.beldedex.stst.fragment;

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

import com.beldedex.stst.AppDetailActivity;
import com.beldedex.stst.R;
import com.beldedex.stst.adapter.AppListAdapter;
import com.beldedex.stst.bean.Keys;
import com.beldedex.stst.bean.KpyxBean;
import com.beldedex.stst.bean.KpyxBean.AppInfo;
import com.beldedex.stst.utils.JsonUtil;
import com.beldedex.stst.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * 
 * 
 *@描述：热门排行列表界面
 */
public class BTFragments extends BaseFragments {

	/**
	 * Stays null until a first load returns rows; once it is set, later responses edit its list in
	 * place rather than building a new adapter.
	 */
	private AppListAdapter appListAdapter;
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;

	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout footerView;
	private ILoadingLayout headerView;

	@Override
	public CharSequence getTitle() {
		return "热门排行";
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}
	/**
	 * Failure panel shown in place of the list when the first load gets no data; tapping it
	 * retries.
	 */
	LinearLayout linearLayout;
	@Override
	public void initView() {
		linearLayout = (LinearLayout) findView(R.id.failView);
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH allows pulling from either end; initData reads getCurrentMode to tell a reload from
		// a next-page load.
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
		pullToRefreshView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initData();
					}
				});
		pullToRefreshView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
						Intent intent = new Intent(context, AppDetailActivity.class);
						intent.putExtra(Keys.SOFTID,appInfo.softId);
						startActivity(intent);
					}
				});
		
	}

	/**
	 * Last page requested: reset to 1 on a reload, raised by a pull-up, and lowered again when a
	 * later page comes back empty.
	 */
	int page;
	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// A first load, a broadcast refresh and a pull-down all ask for page 1; for example, after
		// pages 1 to 3 have loaded, a pull-down sends page 1 with pagesize 7.
		if (appListAdapter == null
				|| reload || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			reload = false;
			page = 1;
			int pagersize = 7;
			params.put("page", page + "");
			params.put("pagesize", pagersize+"");
		} else if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			page++;
			int pagersize = 7;
			params.put("page", page + "");
			params.put("pagesize", pagersize+"");
		}
		String url="http://c.backend.example/gameboxttsf/hotData?";
		NetUtils.requestData(url, params, this);
	}

	

	@Override
	public boolean onBackPressed() {
		// Returning false leaves the back press unconsumed, unlike CallFragment's first press.
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		System.out.println(json);
		// A null bean leaves datas null, which the branches below handle as a failed load.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json,KpyxBean.class);
		ArrayList<AppInfo> datas =null;
		if(kpyxBeank != null){
			datas= kpyxBeank.data;
		}
		
		// A later load that brings no rows still ends the pull, and a pull-up gives its page back.
		if (appListAdapter != null && (datas == null || datas.isEmpty())) {
			// Keeps page at 1 or above; an empty reply to a pull-up for page 4 sets it back to 3,
			// so the next pull-up asks for 4 again.
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		if (appListAdapter == null) {
			if (datas == null) {
				pullToRefreshView.setVisibility(View.GONE);
				linearLayout.setVisibility(View.VISIBLE);
				// The retry calls initData while appListAdapter is still null, so it asks for page
				// 1.
				linearLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						initData();
						pullToRefreshView.setVisibility(View.VISIBLE);
						linearLayout.setVisibility(View.GONE);
					}
				});
			}else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			}else {
				stateLayout.showContentView();
				// Filtering happens before the adapter takes the list, so a page shown may hold
				// fewer than seven rows.
				KpyxBean.dropEntriesWithoutAddress(datas);
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(
						DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else {
			// Later pages that come back empty leave the list unchanged; the pull was ended above.
			if (datas == null || datas.isEmpty()) {

			} else {
				// A pull-down replaces the list; a pull-up appends the new page. Later pages get
				// the Address filtering done on first load.
				KpyxBean.dropEntriesWithoutAddress(datas);
				// Page 1 here comes from a pull-down or a broadcast refresh, so 14 shown rows are
				// replaced by the new page's rows; a pull-up instead adds its rows after the 14.
				if (page == 1)
					appListAdapter.getDatas().clear();
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				pullToRefreshView.onRefreshComplete();//停止刷新
				headerView.setLastUpdatedLabel(
						DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
	    super.onActivityCreated(savedInstanceState);
	    LocalBroadcastManager lbm=LocalBroadcastManager.getInstance(getActivity());
	    IntentFilter intentFilter=new IntentFilter();
	    // Only local broadcasts with this action reach the receiver, and only a "data" extra equal
	    // to "refresh" acts; because equals is called on the literal, a missing extra is simply
	    // ignored.
	    intentFilter.addAction("android.intent.action.CART_BROADCAST");
	    mItemViewListClickReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String  msg=intent.getStringExtra("data");
	            if("refresh".equals(msg)){
	                refresh();
	            }
	        }
	    };
	    lbm.registerReceiver(mItemViewListClickReceiver,intentFilter);
	}
	@Override
	public void onDestroyView() {
		// Pairs with the registration in onActivityCreated, so refresh is not called once the view
		// is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
		super.onDestroyView();
	}

	private void refresh(){
	    // Forces initData's page-1 branch whatever the last pull mode was; initData clears the
	    // flag again.
	    reload = true;
	    initData();
	}
	

}
