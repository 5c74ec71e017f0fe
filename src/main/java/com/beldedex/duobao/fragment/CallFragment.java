/*
 * Loads the catalog list and sorts its names into three grids by RootID, with toolbar icons that
 * open settings, the download manager and search. Tapping a name in a grid looks it up in the
 * loaded catalogs and opens AppActivity with the matching catalog id as the CatalogID extra. datas
 * and catalogId are fields shared between the reply handler and the click listeners, so the
 * listeners use whatever list the latest reply stored. The first back press shows a toast and
 * returns true; later presses return false.
 */
package com.beldedex.duobao.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.duobao.AppActivity;
import com.beldedex.duobao.MyApp;
import com.beldedex.duobao.R;
import com.beldedex.duobao.SettingActivity;
import com.beldedex.duobao.SouSuoActivity;
import com.beldedex.duobao.adapter.GViewAdapter;
import com.beldedex.duobao.adapter.GrViewAdapter;
import com.beldedex.duobao.adapter.GridView1Adapter;
import com.beldedex.duobao.bean.FenleiBean;
import com.beldedex.duobao.simple.activity.DownloadManagerActivity;
import com.beldedex.duobao.utils.JsonUtil;
import com.beldedex.duobao.utils.NetUtils;

import java.util.ArrayList;

public class CallFragment extends BaseFragments {
    GridView gridView1;
    GridView gridView;
    GridView gridView2;
    String catalogId;
    ArrayList<FenleiBean.fenlei> datas;
    ImageView share;
    ImageView sousuo;
    ImageView im;
    @Override
    public Object getContentView() {
        return R.layout.fragment_call;
    }

    @Override
    public CharSequence getTitle() {
        return "分类";
    }

    @Override
    public void initView() {
        // Shows content at once; onRequestFinish later switches to the fail, empty or content
        // state.
        stateLayout.showContentView();
        gridView =  findView(R.id.gridview);
        gridView1 = findView(R.id.gridview1);
        gridView2 =  findView(R.id.gridview2);
        sousuo = findView(R.id.sousuo);
        im =  findView(R.id.image);
        share = findView(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intents here are built on the application context and started through the
                // fragment.
                Intent intent = new Intent(MyApp.getApplication(),SettingActivity.class);
                startActivity(intent);
            }
        });
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyApp.getApplication(), SouSuoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        String url = "http://c.gamebox.example/gameboxttsf/gameTypeList";
        // No parameters are sent; the reply text arrives in onRequestFinish.
        NetUtils.requestData(url, null, this);
    }


    /**
     * Set by the first back press and never cleared here, so only the first press per instance
     * shows the toast and returns true.
     */
    private boolean hadIntercept;

    @Override
    public boolean onBackPressed() {
        if (hadIntercept) {
            return false;
        } else {
            Toast.makeText(getActivity(), "已经是前页", Toast.LENGTH_SHORT).show();
            hadIntercept = true;
            return true;
        }
    }

    @Override
    public void onRequestFinish(String json) {
        System.out.println(json);
        FenleiBean fenleiBean = JsonUtil.json2Bean(json, FenleiBean.class);
        // A null parse result leaves datas as it was, so a failed reply after a good one still
        // takes the content branch with the older list.
        if (fenleiBean != null) {
            datas = fenleiBean.data;
        }
        // The three lists are built on every reply and set on the grids below even on failure, and
        // in that case the grids show no names.
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> list1 = new ArrayList<String>();
        ArrayList<String> list2 = new ArrayList<String>();
        if (datas == null) {
            stateLayout.showFailView();
        } else if (datas.isEmpty()) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showContentView();
            // Names go to a grid by RootID: 89 to gridView, 288 to gridView1 and 90 to gridView2;
            // other roots are left out. Entries with RootID 89, 89 and 288 give gridView two names
            // and gridView1 one name.
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).RootID == 90) {
                    list2.add(datas.get(i).catalogName);
                } else if (datas.get(i).RootID == 89) {
                    list.add(datas.get(i).catalogName);

                } else if (datas.get(i).RootID == 288) {
                    list1.add(datas.get(i).catalogName);
                }
            }
            // Removes that name from the grid's list only; datas still holds it, so name lookups
            // are unaffected.
            for (int i = 0; i < list2.size() ; i++) {
                if (list2.get(i).equals("安卓软件")){
                    list2.remove(i);
                }
            }
            for (int i = 0; i < list1.size() ; i++) {
                if (list1.get(i).equals("安卓单机")){
                    list1.remove(i);
                }
            }

        }
        System.out.println(list);
        // Each grid's items are the name Strings, which the click listeners cast back.
        gridView.setAdapter(new GridView1Adapter(list));
        gridView1.setAdapter(new GViewAdapter(list1));
        gridView2.setAdapter(new GrViewAdapter(list2));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = (String) adapterView.getItemAtPosition(i);
                System.out.println(name);
                // Scans every catalog for the tapped name and the last match wins; with no match,
                // catalogId keeps the value from an earlier tap, or null if there was none.
                for (int j = 0; j < datas.size(); j++) {

                    if (datas.get(j).catalogName == name) {

                        catalogId = datas.get(j).catalogID;

                    }
                }
                System.out.println(catalogId);
                // This grid starts AppActivity through the fragment, so it needs no task flag.
                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra("CatalogID", catalogId);
                startActivity(intent);

            }
        });
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                String name = (String) adapterView.getItemAtPosition(i);
                System.out.println(name);
                for (int j = 0; j < datas.size(); j++) {

                    if (datas.get(j).catalogName == name) {

                        catalogId = datas.get(j).catalogID;

                    }
                }
                System.out.println(catalogId);
                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra("CatalogID", catalogId);
                // Starting an activity from the application context, which is not an Activity,
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getApplication().startActivity(intent);

            }
        });
        // Same name lookup and launch as gridView1's listener, for the third grid.
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                String name = (String) adapterView.getItemAtPosition(i);
                System.out.println(name);
                for (int j = 0; j < datas.size(); j++) {

                    if (datas.get(j).catalogName == name) {

                        catalogId = datas.get(j).catalogID;

                    }
                }
                System.out.println(catalogId);
                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra("CatalogID", catalogId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getApplication().startActivity(intent);
            }
        });
    }
}
