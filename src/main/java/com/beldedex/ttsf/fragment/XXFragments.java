/*
 * Shows a paged list of apps for one fixed catalog, fetched from the server seven rows per page
 * and parsed into KpyxBean rows. initData picks the page from the pull direction and sends the
 * request. NetUtils hands the answer to onRequestFinish. On the first load, onRequestFinish picks
 * the fail, empty or content view and builds the adapter; after that it replaces or extends the
 * adapter's rows. initListener and onRequestFinish use the list view and header labels that
 * initView sets up, so initView has to run first. Tapping a row opens AppDetailActivity with that
 * row's softId.
 */
package com.beldedex.ttsf.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.ttsf.AppDetailActivity;
import com.beldedex.ttsf.R;
import com.beldedex.ttsf.adapter.AppListAdapter;
import com.beldedex.ttsf.bean.KpyxBean;
import com.beldedex.ttsf.utils.JsonUtil;
import com.beldedex.ttsf.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * 策略塔防
 */
public class XXFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private AppListAdapter appListAdapter;
	/**
	 * Page last requested. It is set to 1 on a reset, goes up by one on each pull-up, and goes
	 * back down when that pull-up brings no rows.
	 */
	int page;

	// 下拉刷新的头布局
	private ILoadingLayout headerView;
	// 上拉加载更多的尾布局
	private ILoadingLayout footerView;

	@Override
	public CharSequence getTitle() {
		return ("策略塔防");
	}

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}

	@Override
	public void initView() {
		pullToRefreshView = (PullToRefreshListView) findView(R.id.pull_to_refresh_listview);
		// BOTH allows pull-down and pull-up; initData tells them apart through getCurrentMode.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

		initHeaderViewAndFooterView();
	}

	private void initHeaderViewAndFooterView() {
		// 获取头部布局对象
		boolean includeStart = true;
		boolean includeEnd = false;
		// With start true and end false the proxy covers only the header; the second call with the
		// flags swapped covers only the footer.
		headerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
		headerView.setPullLabel("下拉以刷新");
		headerView.setReleaseLabel("松开以刷新");
		headerView.setRefreshingLabel("正在刷新...");
		// 获取尾部布局对象
		includeStart = false;
		includeEnd = true;
		footerView = pullToRefreshView.getLoadingLayoutProxy(includeStart, includeEnd);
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
		// 设置item的点击事件
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built from KpyxBean.AppInfo lists, which is why the item can be
				// cast to that type.
				KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("softId", appInfo.softId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<>();
		// 下拉刷新
		if (appListAdapter == null || pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			page = 1;
			int pagersize = 7;
			params.put("page", page+"");// 当前页
			params.put("pagesize", pagersize+""); //每页数据个数
		// 上拉加载更多
		} else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			page++;
			int pagersize = 7;
			params.put("page", page + "");// 当前页
			params.put("pagesize", pagersize + ""); //每页数据个数
		}
		// The TreeMap keeps the parameters ordered by key, page before pagesize; the reply comes
		// back through onRequestFinish.
		NetUtils.requestData("http://server.example/gamebox/getInfo?CatalogID=310&", params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		// If parsing yields no bean, datas stays null, and the first-load branch shows that as the
		// fail view.
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
		ArrayList<KpyxBean.AppInfo> datas = null;
		if (kpyxBeank != null) {
			datas = kpyxBeank.data;
		}
		// A later load that brings no rows still ends the pull, and a pull-up gives its page back.
		if (appListAdapter != null && (datas == null || datas.isEmpty())) {
			// Example: a pull-up that asked for page 4 and got nothing leaves page at 3, so the
			// next pull-up asks for page 4 again; a page-1 reload stays at 1.
			if (page > 1) {
				page--;
			}
			pullToRefreshView.onRefreshComplete();
		}
		// 第一次请求数据,判断kpyxBeank内容
		if (appListAdapter == null) {
			// 网络异常
			if (datas == null) {
				stateLayout.showFailView();
				// 服务器异常
			} else if (datas.isEmpty()) {
				stateLayout.showEmptyView();
				// 加载成功
			} else {
				stateLayout.showContentView();
				// The adapter is created only on the first non-empty answer; later answers change
				// its list through getDatas instead of replacing it.
				appListAdapter = new AppListAdapter(datas);
				pullToRefreshView.setAdapter(appListAdapter);
				headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			}
		} else {
			// 加载更多
			if (datas != null && !datas.isEmpty()) {
				// 当前为下拉刷新
				if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// A pull-down drops the shown rows and shows page 1 in their place; a pull-up
					// keeps them and appends the new page below.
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
