/*
 * Shows the category screen: three toolbar images open settings, the download manager and search,
 * and one request fetches all categories. onRequestFinish sorts the category names by RootID into
 * three grids. Each grid gets a click handler that looks the tapped name up in the shared datas
 * list, stores its catalogID in the catalogId field, and opens AppActivity with it. Because datas
 * is a field, a failed parse keeps the list from the previous reply. Back is swallowed once with a
 * toast, then let through.
 */
package com.beldedex.youxun.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.youxun.AppActivity;
import com.beldedex.youxun.MyApp;
import com.beldedex.youxun.R;
import com.beldedex.youxun.SettingActivity;
import com.beldedex.youxun.SouSuoActivity;
import com.beldedex.youxun.adapter.GViewAdapter;
import com.beldedex.youxun.adapter.GrViewAdapter;
import com.beldedex.youxun.adapter.GridView1Adapter;
import com.beldedex.youxun.bean.FenleiBean;
import com.beldedex.youxun.bean.Keys;
import com.beldedex.youxun.simple.activity.DownloadManagerActivity;
import com.beldedex.youxun.utils.JsonUtil;
import com.beldedex.youxun.utils.NetUtils;

import java.util.ArrayList;

public class CallFragment extends BaseFragments {
    GridView gridView, gridView1, gridView2;
    ArrayList<FenleiBean.fenlei> datas;
    String catalogId;
    ImageView share;
    ImageView im;
    ImageView sousuo;
    /**
     * Set by the first Back press; nothing in this class clears it.
     */
    private boolean hadIntercept;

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
        // The content view is shown before any data arrives; onRequestFinish switches it to fail,
        // empty or content afterwards.
        stateLayout.showContentView();
        gridView = (GridView) findView(R.id.gridview);
        gridView1 = (GridView) findView(R.id.gridview1);
        gridView2 = (GridView) findView(R.id.gridview2);
        sousuo =(ImageView) findView(R.id.sousuo);
        im  = (ImageView) findView(R.id.image);
        share = (ImageView)findView(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApp.getApplication(),SettingActivity.class);
                startActivity(intent);
            }
        });
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApp.getApplication(),DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(MyApp.getApplication(),SouSuoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
       String url  = "http://c.xiazaicc.com/gameboxttsf/gameTypeList";
        // No query parameters are sent; the whole list arrives in one reply, which onRequestFinish
        // handles.
        NetUtils.requestData(url,null,this);
    }

    @Override
    public boolean onBackPressed() {
        // The first press shows a toast and returns true, so Back is consumed; later presses
        // return false.
        if (!hadIntercept) {
            Toast.makeText(getActivity(), "已经是前页", Toast.LENGTH_SHORT).show();
            hadIntercept = true;
            return true;
        }else {
            return false;
        }
    }




    @Override
    public void onRequestFinish(String data) {
        System.out.println(data);
        FenleiBean fenleiBean = JsonUtil.json2Bean(data, FenleiBean.class);


        if (fenleiBean != null) {
            // On a null bean, datas keeps its previous value; on the first reply that value is
            // null, which shows the fail view.
            datas = fenleiBean.data;
        }

        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> list1 = new ArrayList<>();
        ArrayList<String> list2 = new ArrayList<>();
        if (datas == null) {
            stateLayout.showFailView();
        } else if (datas.isEmpty()) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showContentView();

            // 按RootID把分类名分到三个列表
            for (int b = 0; b < datas.size(); b++) {
                // RootID 89 feeds gridView, 288 feeds gridView1 and 90 feeds gridView2; entries
                // with any other RootID appear in no grid.
                if (datas.get(b).RootID == 90) {
                    list2.add(datas.get(b).catalogName);
                } else if (datas.get(b).RootID == 89) {
                    list.add(datas.get(b).catalogName);
                } else if (datas.get(b).RootID == 288) {
                    list1.add(datas.get(b).catalogName);
                }
            }
            // Removes a fixed name from the gridView2 list, and the next loop does the same for
            // gridView1, so those categories cannot be tapped.
            for(int c = 0 ; c <list2.size();c++){
                if(list2.get(c).equals("安卓软件")){
                    list2.remove(c);
                }
            }
            for(int c = 0 ; c <list1.size();c++){
                if(list1.get(c).equals("安卓单机")){
                    list1.remove(c);
                }
            }
        }


        System.out.println(list);
        // The grids are filled even when datas is null or empty; in that case they get empty
        // lists.
        gridView.setAdapter(new GridView1Adapter(list));
        gridView1.setAdapter(new GViewAdapter(list1));
        gridView2.setAdapter(new GrViewAdapter(list2));
        // Listeners are set again on every reply, and each one replaces the previous one.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is the very String object copied from datas into the grid's list, which
                // the comparison below relies on; when several entries match, the last one wins.
                String name = (String) parent.getItemAtPosition(position);
                System.out.println(name);
                for (int s = 0; s < datas.size(); s++) {
                    if (datas.get(s).catalogName == name) {
                        // If no entry is found, catalogId keeps the value from an earlier tap, or
                        // null before any tap.
                        catalogId = datas.get(s).catalogID;

                    }

                }
                System.out.println(catalogId);
                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                // The id travels to AppActivity under Keys.CATALOGID.
                intent.putExtra(Keys.CATALOGID,catalogId);
                startActivity(intent);
            }
        });
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = (String) parent.getItemAtPosition(position);
                System.out.println(name);
                for (int s = 0; s < datas.size(); s++) {
                    if (datas.get(s).catalogName == name) {
                        catalogId = datas.get(s).catalogID;

                    }

                }
                System.out.println(catalogId);
                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra(Keys.CATALOGID,catalogId);
                // Starting from the application context rather than an activity requires
                // FLAG_ACTIVITY_NEW_TASK; gridView's handler starts through the fragment and needs
                // no flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getApplication().startActivity(intent);
            }
        });
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = (String) parent.getItemAtPosition(position);
                System.out.println(name);
                for (int s = 0; s < datas.size(); s++) {
                    if (datas.get(s).catalogName == name) {
                        catalogId = datas.get(s).catalogID;

                    }

                }
                System.out.println(catalogId);
                Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
                intent.putExtra(Keys.CATALOGID,catalogId);
                // Same lookup and launch as gridView1's handler.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getApplication().startActivity(intent);
            }
        });

    }
}
