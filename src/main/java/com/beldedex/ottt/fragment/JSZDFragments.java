/*
 * Shows a paged pull-to-refresh list of apps for one fixed catalog; pages are requested through
 * NetUtils and the JSON comes back to onRequestFinish. initView sets up the list view and its
 * header and footer labels, and initListener and initData both depend on that. initData chooses
 * page 1 on the first load or on a pull from the top, and the next page on a pull from the bottom.
 * onRequestFinish builds the adapter from the first answer and merges later answers into it.
 * Entries are shown as received, without any filtering by Address.
 */
package com.beldedex.ottt.fragment;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldedex.ottt.AppDetailActivity;
import com.beldedex.ottt.R;
import com.beldedex.ottt.adapter.AppListAdapter;
import com.beldedex.ottt.bean.KpyxBean;
import com.beldedex.ottt.utils.JsonUtil;
import com.beldedex.ottt.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class JSZDFragments extends BaseFragments{
    private PullToRefreshListView pullToRefreshView;
    private AppListAdapter appListAdapter;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Page counter: set to 1 on a fresh load and raised by one for each pull from the bottom, which
     * gives it back when no rows arrive.
     */
    int page;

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
        // BOTH enables pulling from either end; the direction reaches initData through
        // getCurrentMode.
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
                // Opens the detail screen for the tapped row, passing only its softId.
                KpyxBean.AppInfo appInfo = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppDetailActivity.class);

                intent.putExtra("softId",appInfo.softId);

                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        TreeMap<String,String> params = new TreeMap<>();

        // A missing adapter or a pull from the top restarts at page 1 with a page size of 7. If
        // neither branch matches, params stays empty.
        if(appListAdapter==null||pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
            page = 1;
            int pagersize = 7;

            params.put("page",page+"");
            params.put("pagesize",""+pagersize);
        }else if(pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_END){
            // Pulling from the bottom after page 2 sends page=3. The counter is raised before any
            // answer arrives.
            page++;
            int pagersize = 7;

            params.put("page",page+"");
            params.put("pagesize",""+pagersize);
        }

        // The query string already carries a fixed catalog parameter, so it ends in & for the
        // paging parameters that follow.
        NetUtils.requestData("http://api.example/gameboxttsf/getInfo?CatalogID=317&",params,this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onRequestFinish(String json) {
        // A null bean leaves datas null, and that is treated the same as a missing data list.
        KpyxBean kpyxBeank = JsonUtil.json2Bean(json, KpyxBean.class);
        ArrayList<KpyxBean.AppInfo> datas=null;
        if(kpyxBeank!=null){
            datas = kpyxBeank.data;
        }
        if(appListAdapter==null){
            if(datas==null){
                // A first answer with no data shows the fail view. The adapter stays null, so the
                // next initData asks for page 1 again.
                stateLayout.showFailView();
            }else{
                if(datas.isEmpty()){
                    stateLayout.showEmptyView();
                }else{
                    stateLayout.showContentView();

                    appListAdapter = new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);

                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                }
            }

        }else{
            // Only a non-empty later page is merged; a null or empty one leaves the list
            // unchanged.
            if(datas!=null&&!datas.isEmpty()){
                // A pull from the top clears the old rows before adding; a pull from the bottom
                // keeps them and appends.
                if(pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
                    appListAdapter.getDatas().clear();
                }
                appListAdapter.getDatas().addAll(datas);
                appListAdapter.notifyDataSetChanged();

                // Stamps the header with the time of this update.
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }else if(page>1){
                page--;
            }
        }
        // Ends the pull, also when a later page comes back empty or fails.
        pullToRefreshView.onRefreshComplete();
    }
}
