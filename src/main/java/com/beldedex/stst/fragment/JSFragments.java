/*
 * Shows one tab of a paged app list, fetched from the newData endpoint seven rows at a time, with
 * pull-down to reload and pull-up to fetch more. initData picks the page from the gesture, the
 * shared page counter and the reload flag, then sends the request with this fragment as callback.
 * onRequestFinish parses the reply into KpyxBean rows: it builds the adapter on the first good
 * reply and clears or appends on later ones. A local broadcast whose data extra is "refresh"
 * forces a page-1 reload, and tapping a row opens AppDetailActivity for that row's softId.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldedex.stst.AppDetailActivity;
import com.beldedex.stst.R;
import com.beldedex.stst.adapter.AppListAdapter;
import com.beldedex.stst.bean.KpyxBean;
import com.beldedex.stst.utils.JsonUtil;
import com.beldedex.stst.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSFragments extends BaseFragments {

	private PullToRefreshListView pullToRefreshView;
	private AppListAdapter appListAdapter;
	/**
	 * Listens for the local refresh broadcast. It is registered in onActivityCreated and
	 * unregistered in onDestroyView, so those two steps belong together.
	 */
	private BroadcastReceiver mItemViewListClickReceiver;
	/** Set by refresh, so that its request reloads page 1 whichever way the list was last pulled. */
	private boolean reload;
	private ILoadingLayout headerView;// 顶部
	private ILoadingLayout footerView;// 底部

	/**
	 * Failure panel shown in place of the list when the first reply gives no data list; tapping it
	 * retries.
	 */
	LinearLayout linearLayout;
	/**
	 * Last page requested, starting at 1. A pull-up raises it before the request, and
	 * onRequestFinish lowers it again if that page comes back empty: e.g. an empty page 3 sets it
	 * back to 2, so the next pull-up asks for page 3 again.
	 */
	int page;
	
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
		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);//支持上拉和下拉
		
		 initHeaderViewAndFooterView();
	}

	private void initHeaderViewAndFooterView() {
		// 从顶部开始下拉
		headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
		headerView.setPullLabel("下拉以刷新");
		headerView.setReleaseLabel("松开以刷新");
		headerView.setRefreshingLabel("正在刷新...");

		// 从底部上拉
		footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
		footerView.setPullLabel("上拉以加载更多");
		footerView.setReleaseLabel("松开以加载更多");
		footerView.setRefreshingLabel("正在加载更多...");
	}
	@Override
	public void initListener() {
		//设置刷新监听器
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pull directions land here, and initData tells them apart by the current
				// mode.
				initData();
			}

		});
		
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row object is the KpyxBean.AppInfo the adapter holds, and only its softId is
				// passed on to the detail screen.
				KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
				Intent intent=new Intent(context,AppDetailActivity.class);
				intent.putExtra("softId",appInfo.softId);
				startActivity(intent);
			
			}
		});
	}

	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Page 1 is chosen when there is no adapter yet, when refresh set reload, or on a
		// pull-down. reload is cleared at once, so only this one request is forced back to page 1.
		if (appListAdapter == null
		|| reload || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			reload = false;
		// 列表是空的需要加载数据
		// 或者当前手势模式是下拉刷新
		page = 1;
		int pagersize = 7;
		// 参数封装
		params.put("page", page + ""); // 页面索引
		params.put("pagesize", pagersize + ""); // 每页显示的条数
		} else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
		page++;
		int pagersize = 7; // 每页显示的条数
		// 参数封装
		params.put("page", page + ""); // 页面索引
		params.put("pagesize", pagersize + ""); // 每页显示的条数
		}
		// The reply arrives in onRequestFinish, because this fragment is passed as the callback.
		NetUtils.requestData(
				"http://api.example/gameboxttsf/newData?", params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		System.out.println(json);
		KpyxBean kpyxBeank=JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
		if (kpyxBeank!=null) {
			datas=kpyxBeank.data;
		}
		// A later load that brings no rows still ends the pull, and a pull-up gives its page back.
		if (appListAdapter != null && (datas == null || datas.isEmpty())) {
			// Page 1 is never lowered, so a reload that returns no rows keeps page at 1 and leaves
			// the old rows on screen.
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		// With no adapter yet nothing is on screen, so the reply decides what appears: the failure
		// panel when there is no data list, the empty view for zero rows, otherwise the list.
		if (appListAdapter == null) {
			if (datas == null) {
				pullToRefreshView.setVisibility(View.GONE);
				linearLayout.setVisibility(View.VISIBLE);
				linearLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The adapter is still null here, so this retry requests page 1 again.
						initData();
						pullToRefreshView.setVisibility(View.VISIBLE);
						linearLayout.setVisibility(View.GONE);
					}
				});
			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {
				// Rows pass through KpyxBean.dropEntriesWithoutAddress before the adapter takes
				// them, and the same call is made for every later page.
				KpyxBean.dropEntriesWithoutAddress(datas);
				stateLayout.showContentView();
				// The adapter is created once; later replies change its list through getDatas
				// instead of replacing it.
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				//刷新的时候的可见的状态时间，只有刷新了之后才会看到
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
				
			}
		} else {
			if (datas != null && !datas.isEmpty()) {
				KpyxBean.dropEntriesWithoutAddress(datas);
				// page is 1 after a pull-down or a broadcast refresh, so the old rows are cleared
				// only then, while a pull-up page is appended.
				if (page == 1) {
					// 当下来刷新的时候要情况数据 ,否则会重复添加
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				// Ends the spinner of whichever pull started this request.
				pullToRefreshView.onRefreshComplete();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
			}
		}
	
	}

	
	@Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());  
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("android.intent.action.CART_BROADCAST");  
        mItemViewListClickReceiver = new BroadcastReceiver() {  
            @Override  
            public void onReceive(Context context, Intent intent) {  
                String msg = intent.getStringExtra("data"); 
                if("refresh".equals(msg)){  
                	// Only a data extra equal to refresh triggers a reload; any other value, or a
                	// missing extra, is ignored.
                	refresh();
                    }  
                
            }  
  
        };  
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);  
    }  
  
    @Override
    public void onDestroyView() {
        // Matches the registration in onActivityCreated, so broadcasts stop reaching refresh once
        // the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroyView();
    }

    private void refresh(){  
    	// Set before initData so it takes the page-1 branch even when the last gesture was a
    	// pull-up; onRequestFinish then sees page 1 and clears the old rows.
    	reload = true;
    	initData();
    }

}
