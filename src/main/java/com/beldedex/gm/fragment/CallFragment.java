/*
 * Shows app categories in three grids and opens a category's app list when one is tapped. initView
 * wires three header icons to SettingActivity, DownloadManagerActivity and SouSuoActivity.
 * initData fetches the catalog list through NetUtils with this fragment as the callback.
 * onRequestFinish parses the reply into FenleiBean, sorts catalog names into the grids by RootID
 * and installs the click listeners. The parsed list lives in datas and the last chosen id in
 * catalogId; the listeners use both to look up the id for the tapped name and pass it to
 * AppActivity as the CatalogID extra.
 */
package com.beldedex.gm.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.gm.AppActivity;
import com.beldedex.gm.MyApp;
import com.beldedex.gm.R;
import com.beldedex.gm.SettingActivity;
import com.beldedex.gm.SouSuoActivity;
import com.beldedex.gm.adapter.GViewAdapter;
import com.beldedex.gm.adapter.GrViewAdapter;
import com.beldedex.gm.adapter.GridView1Adapter;
import com.beldedex.gm.bean.FenleiBean;
import com.beldedex.gm.simple.activity.DownloadManagerActivity;
import com.beldedex.gm.utils.JsonUtil;
import com.beldedex.gm.utils.NetUtils;

import java.util.ArrayList;

public class CallFragment extends BaseFragments {

    /**
     * gridView shows RootID 89 names, gridView1 shows RootID 288 names and gridView2 shows RootID
     * 90 names.
     */
    GridView gridView;
    GridView gridView1;
    GridView gridView2;
    /**
     * Shared by all three grid listeners. A tap that matches no name sends whatever id the
     * previous tap left, or null before any tap.
     */
    String catalogId;
    /**
     * Set on each reply that parses to a non-null bean and left unchanged otherwise.
     */
    ArrayList<FenleiBean.fenlei> datas;
    private boolean hadIntercept;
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
        stateLayout.showContentView();
        gridView = (GridView) findView(R.id.gridview);
        gridView1 = (GridView) findView(R.id.gridview1);
        gridView2 = (GridView) findView(R.id.gridview2);
        sousuo = (ImageView) findView(R.id.sousuo);

        im = (ImageView) findView(R.id.image);
        share = (ImageView) findView(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // These intents are built on the application context but started through the
                // fragment, so they need no new-task flag.
                Intent intent = new Intent(MyApp.getApplication(),
                        SettingActivity.class);
                startActivity(intent);

            }
        });
        im.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyApp.getApplication(),
                        DownloadManagerActivity.class);
                startActivity(intent);
            }
        });

        sousuo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyApp.getApplication(),
                        SouSuoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        // No query parameters are sent; the reply is handled in onRequestFinish.
        String url = "http://api.gamebox.example/gameboxttsf/gameTypeList";
        NetUtils.requestData(url, null, this);
    }

    @Override
    public boolean onBackPressed() {
        // Only the first back press shows a toast and returns true; every later press returns
        // false, because hadIntercept is never reset in this class.
        if (!hadIntercept) {
            Toast.makeText(getActivity(), "已经是前页", Toast.LENGTH_SHORT).show();
            hadIntercept = true;

            return hadIntercept;
        }
        return false;
    }

    @Override
    public void onRequestFinish(String json) {


        System.out.println(json);
        FenleiBean fenleiBean = JsonUtil.json2Bean(json, FenleiBean.class);


        // A reply that does not parse leaves datas as it was, so on the first reply it stays null
        // and the fail view is shown.
        if (fenleiBean != null) {
            datas = fenleiBean.data;
        }
        final ArrayList<String> list = new ArrayList<>();
        final ArrayList<String> list1 = new ArrayList<>();
        ArrayList<String> list2 = new ArrayList<>();

        if (datas == null) {
            stateLayout.showFailView();
        } else if (datas.isEmpty()) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showContentView();

            // Names go to a grid by RootID: 89 to list (gridView), 288 to list1 (gridView1), 90 to
            // list2 (gridView2), and any other RootID is left out. For example, {A,89}, {B,90},
            // {C,288}, {D,5} gives list [A], list1 [C] and list2 [B].
            for (int i = 0; i < datas.size(); i++) {

                if (datas.get(i).RootID == 90) {

                    list2.add(datas.get(i).catalogName);
                } else if (datas.get(i).RootID == 89) {

                    list.add(datas.get(i).catalogName);
                } else if (datas.get(i).RootID == 288) {

                    list1.add(datas.get(i).catalogName);
                }

            }

            // Takes a named entry out of the RootID 90 group, and the next loop takes one out of
            // the 288 group, so those names are not offered as categories.
            for (int i=0;i<list2.size();i++){
                if (list2.get(i).equals("安卓软件")){
                    list2.remove(i);
                }
            }
            for (int i=0;i<list1.size();i++){
                if (list1.get(i).equals("安卓单机")){
                    list1.remove(i);
                }
            }
        }
        System.out.println(list );

        // Adapters are set even when data is missing or empty, in which case every grid gets an
        // empty list.
        gridView.setAdapter(new GridView1Adapter(list));

        gridView1.setAdapter(new GViewAdapter(list1));

        gridView2.setAdapter(new GrViewAdapter(list2));


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String name = (String) parent.getItemAtPosition(position);
                System.out.println(name);
                // Looks up the catalogID by name; == compares String references rather than
                // contents, and the last matching entry wins.
                for (int i = 0; i < datas.size(); i++) {

                    if (datas.get(i).catalogName == name) {

                        catalogId = datas.get(i).catalogID;
                    }

                }
                System.out.println(catalogId);

                Intent intent = new Intent(MyApp.getApplication(),
                        AppActivity.class);
                // Started through the fragment, so this launch needs no new-task flag, unlike the
                // two grids below.
                intent.putExtra("CatalogID",catalogId);

                startActivity(intent);

            }
        });

        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String name = (String) parent.getItemAtPosition(position);
                System.out.println(name);
                for (int i = 0; i < datas.size(); i++) {

                    if (datas.get(i).catalogName == name) {

                        catalogId = datas.get(i).catalogID;
                    }

                }
                System.out.println(catalogId);

                Intent intent = new Intent(MyApp.getApplication(),
                        AppActivity.class);

                intent.putExtra("CatalogID",catalogId);
                // Starting an activity from the application context, which is not an Activity,
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                MyApp.getApplication().startActivity(intent);
            }
        });
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same lookup and launch as gridView1, applied to the RootID 90 grid.
                String name = (String) parent.getItemAtPosition(position);
                System.out.println(name);
                for (int i = 0; i < datas.size(); i++) {

                    if (datas.get(i).catalogName == name) {

                        catalogId = datas.get(i).catalogID;
                    }

                }
                System.out.println(catalogId);

                Intent intent = new Intent(MyApp.getApplication(),
                        AppActivity.class);

                intent.putExtra("CatalogID",catalogId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                MyApp.getApplication().startActivity(intent);
            }
        });
    }


}
