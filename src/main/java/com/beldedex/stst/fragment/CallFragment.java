/*
 * Category screen: one request fetches the categories, and onRequestFinish sorts their names by
 * RootID into three grids and wires each grid's clicks. A click maps the tapped name back to a
 * catalogID through the shared datas field and opens AppActivity with it. Header icons start
 * SettingActivity, DownloadManagerActivity and SouSuoActivity. datas and selectedCatalogId are the
 * state that outlasts one response and is read by the click listeners.
 */
package com.beldedex.stst.fragment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.stst.AppActivity;
import com.beldedex.stst.MyApp;
import com.beldedex.stst.R;
import com.beldedex.stst.SettingActivity;
import com.beldedex.stst.SouSuoActivity;
import com.beldedex.stst.adapter.GViewAdapter;
import com.beldedex.stst.adapter.GrViewAdapter;
import com.beldedex.stst.adapter.GridView1Adapter;
import com.beldedex.stst.bean.FenleiBean;
import com.beldedex.stst.bean.FenleiBean.fenlei;
import com.beldedex.stst.bean.Keys;
import com.beldedex.stst.simple.activity.DownloadManagerActivity;
import com.beldedex.stst.utils.JsonUtil;
import com.beldedex.stst.utils.NetUtils;

import java.util.ArrayList;

/**
 * 
 * 
 *@描述：分类

 */
public class CallFragment extends BaseFragments {
	
	ImageView im,share,sousuo;
	GridView gridView,gridView1,gridView2;
	/**
	 * Set by the first back press, which shows a toast and is consumed; later presses pass
	 * through, since no shown code clears it.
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

		// The content view is shown right away, before the category request has answered.
		stateLayout.showContentView();
		
		gridView = (GridView) findView(R.id.gridview);
		gridView1 = (GridView) findView(R.id.gridview1);
		gridView2 = (GridView) findView(R.id.gridview2);
		sousuo = (ImageView) findView(R.id.sousuo);
		im = (ImageView) findView(R.id.image);
		share = (ImageView) findView(R.id.share);
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApp.getApplication(),
						SettingActivity.class);
				// This one starts from the fragment, so no new-task flag is added.
				startActivity(intent);
			}
		});
		
		im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//打开下载管理界面
				Intent intent = new Intent(MyApp.getApplication(),
						DownloadManagerActivity.class);
				startActivity(intent);
			}
		});
		sousuo.setOnClickListener(new OnClickListener() {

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
		String url="http://c.backend.example/gameboxttsf/gameTypeList";
		// No parameters are sent with this request.
		NetUtils.requestData(url, null, this);

	}


	@Override
	public boolean onBackPressed() {
		boolean isConsume = false;
		if(!hadIntercept){
			Toast.makeText(getActivity(), "已经是前页", Toast.LENGTH_SHORT).show();
			isConsume = true;
			hadIntercept = true;
		}
		return isConsume;
	}
	
	/**
	 * Only a parsed bean overwrites this; when the bean is null, datas keeps its earlier value, so
	 * a later null bean after a success still reaches the content branch.
	 */
	ArrayList<fenlei> datas;
	
	@Override
	public void onRequestFinish(String json) {
		System.out.println(json);
		FenleiBean fenleiBean = JsonUtil.json2Bean(json,FenleiBean.class);
		if(fenleiBean!=null){
		datas = fenleiBean.data;}
		
		ArrayList<String> appArrayList = new ArrayList<String>();
		ArrayList<String> gameArrayList = new ArrayList<String>();
		ArrayList<String> yunArrayList = new ArrayList<String>();
		
		// In the fail and empty cases the three lists stay empty, yet the grids below still get
		// empty adapters and click listeners.
		if(datas == null){
			stateLayout.showFailView();
		}else if (datas.isEmpty()) {
			stateLayout.showEmptyView();
		}else {
			stateLayout.showContentView();
			
			//按RootID将分类显示到不同的gridview
			for (int i = 0; i < datas.size(); i++) {
				// Only these three RootID values route an entry; any other RootID is left out of
				// every grid.
				if (datas.get(i).RootID == 90) { 
					yunArrayList.add(datas.get(i).catalogName);
				}else if (datas.get(i).RootID == 89) {
					appArrayList.add(datas.get(i).catalogName);
				}else if (datas.get(i).RootID == 288) {
					gameArrayList.add(datas.get(i).catalogName);
				}
			}
			//删除 安卓软件分类
			for (int i = 0; i < yunArrayList.size(); i++) {
				if(yunArrayList.get(i).equals("安卓软件")) {
					yunArrayList.remove(i);
				}
			}
			//删除 安卓单机分类
			for (int i = 0; i < gameArrayList.size(); i++) {
				if(gameArrayList.get(i).equals("安卓单机")) {
					gameArrayList.remove(i);
				}
			}
			
			
		}
		System.out.println(appArrayList);
		// The grids pair with RootIDs as follows: gridView shows 89, gridView1 shows 288 and
		// gridView2 shows 90.
		gridView.setAdapter(new GridView1Adapter(appArrayList));
		gridView1.setAdapter(new GViewAdapter(gameArrayList));
		gridView2.setAdapter(new GrViewAdapter(yunArrayList));

		//按所选分类名取出分类ID,跳转到分类应用列表
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String data = (String) parent.getItemAtPosition(position);
				System.out.println(data);
				// Scans all of datas, so if several names match, the last catalogID wins; with no
				// match, selectedCatalogId keeps the previous click's value, which is null before
				// any click.
				for (int i = 0; i < datas.size(); i++) {
					if(datas.get(i).catalogName == data){
						selectedCatalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(selectedCatalogId);
				Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
				intent.putExtra(Keys.CATALOGID, selectedCatalogId);
				startActivity(intent);
			}
		});
		
		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String data = (String) parent.getItemAtPosition(position);
				System.out.println(data);
				for (int i = 0; i < datas.size(); i++) {
					if(datas.get(i).catalogName == data){
						selectedCatalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(selectedCatalogId);
				Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
				intent.putExtra(Keys.CATALOGID, selectedCatalogId);
				// The activity is started from the application context rather than an Activity,
				// which Android allows only with FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApp.getApplication().startActivity(intent);
			}
		});
		
		gridView2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String data = (String) parent.getItemAtPosition(position);
				System.out.println(data);
				for (int i = 0; i < datas.size(); i++) {
					if(datas.get(i).catalogName == data){
						selectedCatalogId = datas.get(i).catalogID;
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
	/**
	 * Written by whichever grid was tapped and read straight after by that same listener.
	 */
	String selectedCatalogId;

}
