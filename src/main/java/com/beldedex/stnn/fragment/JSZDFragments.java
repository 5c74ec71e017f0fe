/*
 * Shows a paged pull-to-refresh list of app entries for one fixed catalog, fetched through
 * NetUtils, and opens AppDetailActivity for a tapped entry. initData picks the page number from
 * the pull direction and from appListAdapter, whose null value marks that nothing has loaded yet.
 * onRequestFinish then either builds the adapter from the first reply or merges a later page into
 * it. Entries are shown unfiltered, and a failed first load uses the fail view of stateLayout.
 */
package com.beldedex.stnn.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.beldedex.stnn.AppDetailActivity;
import com.beldedex.stnn.R;
import com.beldedex.stnn.adapter.AppListAdapter;
import com.beldedex.stnn.bean.KpyxBean;
import com.beldedex.stnn.bean.KpyxBean.AppInfo;
import com.beldedex.stnn.utils.JsonUtil;
import com.beldedex.stnn.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSZDFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	private AppListAdapter appListAdapter;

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
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH enables pull-down reload and pull-up paging, which are told apart later through
		// getCurrentMode.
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
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Each row's item is an AppInfo whose softId tells the detail screen which app to
				// show.
				KpyxBean.AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context,AppDetailActivity.class);
				intent.putExtra("softId", appInfo.softId);
				startActivity(intent);

			}
		});
	}

	/**
	 * Number of the last page requested: reset to 1 on the first load or a pull from the top, and
	 * incremented on a pull from the bottom.
	 */
	int page;
	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Example: the first load sends page=1 and pagesize=7, a pull up then sends page=2, and a
		// pull down sends page=1 again. If the mode is neither direction, the map stays empty and
		// no paging parameters are sent.
		if(appListAdapter == null || pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START){
			page = 1;
			int pagersize = 7;
			params.put("page", page+"");
			params.put("pagesize", pagersize+"");
		}else if(pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_END){
			page++;
			int pagersize = 7;
			params.put("page", page+"");
			params.put("pagesize", pagersize+"");
		}
		// The catalog is fixed in the query string; the reply comes back through onRequestFinish.
		NetUtils.requestData(
				"http://c.gamedata.example/gameboxttsf/getInfo?CatalogID=317&",
				params, this);

	}
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// A null bean or a missing data field leaves datas null, which counts as a failed load.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<AppInfo> datas = null;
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
		if (appListAdapter == null) {
			if (datas == null) {
				// The first load failed, so the fail view of stateLayout replaces the list; no
				// retry listener is attached here.
				stateLayout.showFailView();

			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
			} else {
				// Content is shown only when the first page has at least one entry, and that list
				// becomes the adapter's backing data.
				stateLayout.showContentView();
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format(
						"yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else {
			// Once a list exists, an empty or failed reply leaves the shown items unchanged.
			if (datas == null || datas.isEmpty()) {
				
			} else {
				// A pull from the top discards the old items before adding the fresh page 1; a
				// pull from the bottom appends.
				if (pullToRefreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					appListAdapter.getDatas().clear();
				}
				appListAdapter.getDatas().addAll(datas);
				appListAdapter.notifyDataSetChanged();
				// Ends the pull animation, and the last-updated label is refreshed only after a
				// successful merge.
				pullToRefreshView.onRefreshComplete();
				headerView.setLastUpdatedLabel(DateFormat.format(
						"yyyy-MM-dd kk:mm:ss", new Date()));
			}
		}
	}
}
