/*
 * Shows one catalog of apps as a pull-to-refresh list fetched seven at a time, and opens
 * AppDetailActivity with the row's softId when a row is tapped. initView sets up the list and its
 * header and footer labels. initListener then sends each pull to initData, whose request answers
 * into onRequestFinish with this fragment as the callback. The adapter's presence decides paging:
 * while it is null, every request asks for page 1 and the result picks the fail, empty or content
 * view.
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

public class ZZFragments extends BaseFragments {
	private PullToRefreshListView pullToRefreshView;
	private ILoadingLayout headerView;
	private ILoadingLayout footerView;
	private AppListAdapter appListAdapter;
	/**
	 * Page last loaded: reset to 1 by a pull from the top and advanced by one per pull from the
	 * bottom, which gives the page back when no rows arrive.
	 */
	int page;
	

	@Override
	public CharSequence getTitle() {
		return "益智休闲";
	}
	

	@Override
	public Object getContentView() {
		return R.layout.fragment_jsby;
	}
	

	@Override
	public void initView() {
        pullToRefreshView = findView(R.id.pull_to_refresh_listview);
        // BOTH lets the header reload the list and the footer load the next page.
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
            	// Taking the row from parent keeps the position right when the list adds header
            	// rows.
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
        // Example: the first request sends page=1, the next two bottom pulls send 2 and 3, and a
        // top pull returns to 1.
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

		NetUtils.requestData("http://api.example/gameboxttsf/getInfo?CatalogID=306&",params, this);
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
        // With no adapter, parse failure or a missing list shows the fail view and an empty list
        // shows the empty view; only a non-empty list creates the adapter.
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
            // Later empty or null results keep the rows, end the pull and give back a bottom pull's
            // page. A top pull swaps the rows for the new page, and a bottom pull adds them at the end.
            if (datas == null || datas.isEmpty()) {
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    page--;
                }
                pullToRefreshView.onRefreshComplete();
            }
            if (datas != null&& !datas.isEmpty()) {
                // 刷新
                if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                	appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();
                // Hides the spinner that the pull started.
                pullToRefreshView.onRefreshComplete();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date()));
               
            }
        }
	}
	
	
}
