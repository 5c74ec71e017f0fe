/*
 * Shows one catalog of apps as a pull-to-refresh list that loads seven entries per page and opens
 * a detail screen when an entry is tapped. initView finds the list, initListener sends pulls to
 * initData and taps to AppDetailActivity, and initData sends a paged request whose JSON returns to
 * onRequestFinish with this fragment as the callback. The page counter and the adapter are the
 * shared state, and a null adapter means nothing has been shown yet. initListener must run after
 * initView, because both listeners attach to the list that initView finds.
 */
package com.beldedex.douyou.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.douyou.AppDetailActivity;
import com.beldedex.douyou.R;
import com.beldedex.douyou.adapter.AppListAdapter;
import com.beldedex.douyou.bean.KpyxBean;
import com.beldedex.douyou.utils.JsonUtil;
import com.beldedex.douyou.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class XXFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	private AppListAdapter appListAdapter;
	/**
	 * Last page requested. It is reset to 1 on a first load or a pull from the top, and goes up by
	 * one on each pull from the bottom.
	 */
	int page;
	

	@Override
	public CharSequence getTitle() {
		return "策略塔防";
	}
	

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}
	

	@Override
	public void initView() {
        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        // BOTH turns on the pull-down header, which reloads, and the pull-up footer, which fetches
        // the next page.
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
            	// Reading the row from parent keeps the position lined up with any header rows the
            	// list adds ahead of the adapter's items.
            	KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("softId",appInfo.softId);
                startActivity(intent);
			}
		});
	}
	
	
	@Override
	public void initData() {
		TreeMap<String, String> params = new TreeMap<>();
        // Example: the first load sends page=1, two pulls from the bottom then send page=2 and
        // page=3, and a pull from the top sends page=1 again.
        if (appListAdapter == null ||pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
        	page=1;
			int pagersize=7;
        	params.put("page", "" + page);
        	params.put("pagesize", "" + pagersize);
        }else if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
        	page++;
			int pagersize=7;
        	params.put("page", "" + page);
        	params.put("pagesize", "" + pagersize);
		}
        NetUtils.requestData("http://api.example/gameboxttsf/getInfo?CatalogID=310&",params, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);  
		ArrayList<KpyxBean.AppInfo> datas = null;
		if (kpyxBeank!=null) {
			datas = kpyxBeank.data;
		}
        // A later load that brings no rows still ends the pull, and a pull-up gives its page back.
        if (appListAdapter != null && (datas == null || datas.isEmpty())) {
            if (page > 1) {
                page--;
            }
            pullToRefreshView.onRefreshComplete();
        }
        // Before any adapter exists, the result decides the whole screen: a failed parse or
        // missing data shows the fail view, and an empty list shows the empty view.
        if (appListAdapter == null) {
            if (datas == null) {
                stateLayout.showFailView();
            } else if (datas.isEmpty()) {
                stateLayout.showEmptyView();
            } else {
            	stateLayout.showContentView();
                appListAdapter = new AppListAdapter(datas);
                pullToRefreshView.setAdapter(appListAdapter);
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
            }
        } else {
            // Once rows are shown, a null or empty result leaves them as they are. A pull from the
            // top replaces the rows, and a pull from the bottom appends to them.
            if (datas != null&& !datas.isEmpty()) {
                // 刷新
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                	appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Stops the header or footer spinner that the pull started.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
               
            }
        }
	}
	
	
}
