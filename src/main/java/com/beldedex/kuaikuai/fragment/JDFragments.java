/*
 * Lists apps from a paged server query in a pull-to-refresh view that loads from both ends. Pull
 * gestures call initData, which uses page and the adapter's null state to choose the page to
 * request. onRequestFinish shows the fail or empty view on a first load, or builds the adapter on
 * success. Later replies clear and reload the rows or append to them, and tapping a row opens its
 * details by softId.
 */
package com.beldedex.kuaikuai.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.beldedex.kuaikuai.AppDetailActivity;
import com.beldedex.kuaikuai.R;
import com.beldedex.kuaikuai.adapter.AppListAdapter;
import com.beldedex.kuaikuai.bean.KpyxBean;
import com.beldedex.kuaikuai.bean.KpyxBean.AppInfo;
import com.beldedex.kuaikuai.utils.JsonUtil;
import com.beldedex.kuaikuai.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JDFragments extends BaseFragments {

	private PullToRefreshListView pullToRefreshView;

	/**
	 * Header proxy: carries the refreshing labels and the last-updated time set after each
	 * successful load.
	 */
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;

	private AppListAdapter appListAdapter;
	/**
	 * Page last requested: 1 after a first load or pull-down, one higher after each pull-up.
	 */
	int page;

	@Override
	public CharSequence getTitle() {
		return "经典回合";
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}

	@Override
	public void initView() {

		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH lets initData distinguish pull-down from pull-up through getCurrentMode.
		pullToRefreshView.setMode(Mode.BOTH);

		initHeaderViewAndFooterView();
	}

	/**
	 * 找到headerView与footerView并设置默认显示文本
	 */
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
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});

		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row item is cast to AppInfo, and its softId is passed to AppDetailActivity.
				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);

				Intent intent = new Intent(context, AppDetailActivity.class);

				intent.putExtra("softId", appInfo.softId);

				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		TreeMap<String,String> params = new TreeMap<String,String>();
		int pagersize=7;
		// Example: the first load sends page=1 with pagesize=7, a pull-up then sends page=2, and a
		// pull-down sends page=1 again.
		if ((appListAdapter == null) || (pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_START)) {
			page=1;
			pagersize = 7;
			params.put("page",""+page);
			params.put("pagesize",""+pagersize);
		} else if (pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_END) {
			page=page+1;
			pagersize = 7;
			params.put("page",""+page);
			params.put("pagesize",""+pagersize);
		}
		// The reply is handed back to this fragment's onRequestFinish.
		NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=201&",params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// Null from parsing or a missing data list both leave datas null.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json,KpyxBean.class);
		ArrayList<AppInfo> datas=null;
		if(kpyxBeank != null){
			datas=kpyxBeank.data;
		}
		if (appListAdapter == null) {// 第一次加载
			if (datas == null) {
				// The adapter stays null here and on the empty view, so the next refresh is again
				// a first load.
				stateLayout.showFailView();
			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {
				stateLayout.showContentView();

				// Unlike the other list screens, rows are shown unfiltered.
				appListAdapter = new AppListAdapter(datas);// 传递数据

				pullToRefreshView.setAdapter(appListAdapter);

				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
			}
		} else {// 非第一次加载
			if (datas != null && !datas.isEmpty()) {
				// A pull-down swaps in the fresh first page; a pull-up adds rows to the end.
				if (pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_START) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				// Ends the refresh animation after a non-empty reply.
				pullToRefreshView.onRefreshComplete();
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
			} else {
				if (pullToRefreshView.getCurrentMode()==Mode.PULL_FROM_END) {
					page = page - 1;
				}
				pullToRefreshView.onRefreshComplete();
			}
		}
	}
}
