/*
 * Shows categories in three grids and opens AppActivity for the one tapped. initView wires the
 * search, download-manager and settings icons. initData requests the category list, and
 * onRequestFinish parses it into datas, sorts names by RootID into three lists, binds each list to
 * its grid and attaches the click handlers. Each handler maps the tapped name back to a catalogID
 * by scanning datas, so datas must stay the list the grids were built from.
 */
package com.beldedex.kuaikuai.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.kuaikuai.AppActivity;
import com.beldedex.kuaikuai.MyApp;
import com.beldedex.kuaikuai.R;
import com.beldedex.kuaikuai.SettingActivity;
import com.beldedex.kuaikuai.SouSuoActivity;
import com.beldedex.kuaikuai.adapter.GViewAdapter;
import com.beldedex.kuaikuai.adapter.GrViewAdapter;
import com.beldedex.kuaikuai.adapter.GridView1Adapter;
import com.beldedex.kuaikuai.bean.FenleiBean;
import com.beldedex.kuaikuai.bean.Keys;
import com.beldedex.kuaikuai.simple.activity.DownloadManagerActivity;
import com.beldedex.kuaikuai.utils.JsonUtil;
import com.beldedex.kuaikuai.utils.NetUtils;

import java.util.ArrayList;

public class CallFragment extends BaseFragments {
    /**
     * Only ever set to true, so only the first back press is consumed with a toast and later
     * presses return false.
     */
    private boolean hadIntercept;

    GridView gridView;
    GridView gridView1;
    GridView gridView2;
    /**
     * The parsed category rows, kept as a field because the click handlers search it after
     * onRequestFinish returns.
     */
    ArrayList<FenleiBean.fenlei> datas;
    ImageView sousuo;
    ImageView im;
    /**
     * Catalog id found by the last grid tap; it carries over to the next tap when that tap finds
     * no matching row.
     */
    String selectedCatalogId;
    ImageView share;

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
        // Content shows straight away; onRequestFinish switches to the fail or empty view once the
        // request ends.
        stateLayout.showContentView();
        gridView = findView(R.id.gridview);
        gridView1 = findView(R.id.gridview1);
        gridView2 = findView(R.id.gridview2);
        sousuo = findView(R.id.sousuo);
        im = findView(R.id.image);
        share = findView(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Intent is built with the application context but started through the
                // fragment, so its host activity launches it.
                Intent intent = new Intent(MyApp.getApplication(), SettingActivity.class);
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
        String url = "http://api.gamebox.example/gameboxttsf/gameTypeList";
        NetUtils.requestData(url, null, this);
    }


    @Override
    public boolean onBackPressed() {
        if (!hadIntercept) {
            Toast.makeText(getActivity(), "已经是前页", Toast.LENGTH_SHORT).show();
            hadIntercept = true;
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onRequestFinish(String json) {
        System.out.println(json);
        FenleiBean fenleiBean = JsonUtil.json2Bean(json, FenleiBean.class);
        if (fenleiBean != null) {
            // If parsing fails, datas keeps whatever it held before, which is null on the first
            // response.
            datas = fenleiBean.data;
        }
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> list1 = new ArrayList<>();
        ArrayList<String> list2 = new ArrayList<>();
        // Null datas shows the fail view, but the three grids below still get adapters over empty
        // lists.
        if (datas == null) {
            stateLayout.showFailView();
        } else if (datas.isEmpty()) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showContentView();
            for (int b = 0; b < datas.size(); b++) {

                // Rows are split by RootID: 89 goes to list for gridView, 288 to list1 for
                // gridView1 and 90 to list2 for gridView2, and any other RootID is left out. For
                // example, RootIDs 89, 90 and 7 put one name in list, one in list2 and none
                // elsewhere.
                if (datas.get(b).RootID == 90) {
                    list2.add(datas.get(b).catalogName);
                } else if (datas.get(b).RootID == 89) {
                    list.add(datas.get(b).catalogName);
                } else if (datas.get(b).RootID == 288) {
                    list1.add(datas.get(b).catalogName);
                }
            }
            // Removes an entry named "安卓软件" from list2, and the next loop removes one named "安卓单机"
            // from list1, so those names get no cell.
            for (int f = 0; f < list2.size(); f++) {
                if (list2.get(f).equals("安卓软件")) {
                    list2.remove(f);
                }
            }
            for (int g = 0; g < list1.size(); g++) {
                if (list1.get(g).equals("安卓单机")) {
                    list1.remove(g);
                }
            }
        }
        System.out.println(list);
        gridView.setAdapter(new GridView1Adapter(list));
        gridView1.setAdapter(new GViewAdapter(list1));
        gridView2.setAdapter(new GrViewAdapter(list2));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = (String) adapterView.getItemAtPosition(i);
                System.out.println(name);
                // Scans every row and keeps the catalogID of the last one that passes the == check
                // against the tapped name; with no hit, the id from an earlier tap is sent.
                for (int s = 0; s < datas.size(); s++) {
                    if (datas.get(s).catalogName == name) {
                        selectedCatalogId = datas.get(s).catalogID;
                    }
                }
                System.out.println(selectedCatalogId);
                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra(Keys.CATALOGID, selectedCatalogId);
                // Started through the fragment, so the host activity launches it and no task flag
                // is needed.
                startActivity(intent);

            }
        });
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = (String) adapterView.getItemAtPosition(i);
                System.out.println(name);
                for (int s = 0; s < datas.size(); s++) {
                    if (datas.get(s).catalogName == name) {
                        selectedCatalogId = datas.get(s).catalogID;
                    }
                }
                System.out.println(selectedCatalogId);
                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra(Keys.CATALOGID, selectedCatalogId);
                // These two grids start AppActivity from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getApplication().startActivity(intent);
            }

        });
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = (String) adapterView.getItemAtPosition(i);
                System.out.println(name);
                for (int s = 0; s < datas.size(); s++) {
                    if (datas.get(s).catalogName == name) {
                        selectedCatalogId = datas.get(s).catalogID;
                    }
                }
                System.out.println(selectedCatalogId);
                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra(Keys.CATALOGID, selectedCatalogId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getApplication().startActivity(intent);
            }

        });


    }
}
