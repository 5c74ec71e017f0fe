/*
 * Shows app categories in three grids and opens the app list for a tapped category. initData
 * requests the category list; onRequestFinish parses it into datas, sorts category names into the
 * three grids by RootID, drops one fixed name from two of them, and sets an adapter and click
 * listener on each grid. A tap maps the shown name back to its catalogID through datas and passes
 * it to AppActivity. Three icons in the view open settings, the download manager and search.
 */
package com.beldedex.stnn.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.stnn.AppActivity;
import com.beldedex.stnn.MyApp;
import com.beldedex.stnn.R;
import com.beldedex.stnn.SettingActivity;
import com.beldedex.stnn.SouSuoActivity;
import com.beldedex.stnn.adapter.GViewAdapter;
import com.beldedex.stnn.adapter.GrViewAdapter;
import com.beldedex.stnn.adapter.GridView1Adapter;
import com.beldedex.stnn.bean.FenleiBean;
import com.beldedex.stnn.bean.Keys;
import com.beldedex.stnn.simple.activity.DownloadManagerActivity;
import com.beldedex.stnn.utils.JsonUtil;
import com.beldedex.stnn.utils.NetUtils;

import java.util.ArrayList;

public class CallFragment extends BaseFragments {

    GridView gridView;
    GridView gridView1;
    GridView gridView2;
    /**
     * Set by the first back press and never cleared, so only that press is intercepted.
     */
    private boolean hadIntercept;
    ImageView sousuo;
    ImageView im;
    ImageView share;

    /**
     * Category list from the last reply that parsed; kept as is when a later reply does not parse.
     */
    ArrayList<FenleiBean.fenlei> datas;
    /**
     * Last category id picked by a tap; it stays from an earlier tap when a name has no match.
     */
    String catalogId;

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
        // Shows content at once, before any category reply arrives.
        stateLayout.showContentView();
        gridView = (GridView)findView(R.id.gridview);
        gridView1 = (GridView)findView(R.id.gridview1);
        gridView2=(GridView)findView(R.id.gridview2);

        sousuo = (ImageView) findView(R.id.sousuo);

        im = (ImageView) findView(R.id.image);
        share = (ImageView) findView(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MyApp.getApplication(),SettingActivity.class);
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
            public void onClick(View v) {
                Intent intent=new Intent(MyApp.getApplication(),SouSuoActivity.class);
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
        // Sent with no query parameters; this fragment is passed as the listener for the reply.
        NetUtils.requestData(url,null,this);
    }
    @Override
    public boolean onBackPressed() {
        // The first press shows a toast and returns true to keep the screen; later presses return
        // false.
        if (!hadIntercept) {
            Toast.makeText(getActivity(), "已经是前页", Toast.LENGTH_SHORT).show();
            hadIntercept = true;
            return true;
        }
        // 自定义处理返回
        return false;
    }
    @Override
    public void onRequestFinish(String json) {
        System.out.println(json);

        FenleiBean fenleiBean = JsonUtil.json2Bean(json,FenleiBean.class);
        // If parsing fails on the first reply, datas stays null and the fail view is shown below.
        if (fenleiBean!=null) {
            datas = fenleiBean.data;
        }
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String>list1 = new ArrayList<>();
        ArrayList<String> list2 = new ArrayList<>();
        // On failure or an empty list the three lists stay empty, yet the grids below still get
        // adapters and listeners.
        if (datas == null) {
            stateLayout.showFailView();
        } else if (datas.isEmpty()) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showContentView();
            // Each entry goes to one grid by RootID: 89 to gridView, 288 to gridView1, 90 to
            // gridView2; entries with any other RootID are not shown.
            for(int j =0;j<datas.size();j++){
                if (datas.get(j).RootID==90) {
                    list2.add(datas.get(j).catalogName);
                }else if (datas.get(j).RootID == 89) {
                    list.add(datas.get(j).catalogName);
                }else if(datas.get(j).RootID ==288){
                    list1.add(datas.get(j).catalogName);
                }

            }
            // Removes the entry with this exact name from the gridView2 list.
            for (int i=0;i<list2.size();i++){

                if (list2.get(i).equals("安卓软件")) {
                    list2.remove(i);
                }
            }
            // Same removal for the gridView1 list, with its own fixed name.
            for (int i =0;i<list1.size();i++){

                if (list1.get(i).equals("安卓单机")){
                    list1.remove(i);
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
                    // Scans all categories and keeps the id of the last one whose name matches, so
                    // duplicate names resolve to the later entry.
                    for (int i1= 0;i1<datas.size();i1++){
                        if ( datas.get(i1).catalogName == name){
                            catalogId = datas.get(i1).catalogID;
                        }


                    }
                System.out.println(catalogId);

                // Started from the fragment itself, so no new-task flag is set here, unlike the
                // other two grids.
                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra(Keys.CATALOGID, catalogId);
                startActivity(intent);
                }
            });
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                String name  = (String) adapterView.getItemAtPosition(i);
                System.out.println(name);
                // Same lookup as for gridView; if no name matches, the id from the previous tap is
                // sent.
                for (int i1= 0;i1<datas.size();i1++){
                    if ( datas.get(i1).catalogName == name){
                        catalogId = datas.get(i1).catalogID;
                    }


                }
                System.out.println(catalogId);

                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra(Keys.CATALOGID, catalogId);
                //在Application中启动activity 出错的解决办法；
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getApplication().startActivity(intent);

            }

        });

        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = (String) adapterView.getItemAtPosition(i);
                System.out.println(name);
                for (int i1= 0;i1<datas.size();i1++){
                    if ( datas.get(i1).catalogName == name){
                        catalogId = datas.get(i1).catalogID;
                    }


                }
                System.out.println(catalogId);

                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra(Keys.CATALOGID, catalogId);
                //在Application中启动activity 出错的解决办法；
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getApplication().startActivity(intent);

            }
        });



    }
}
