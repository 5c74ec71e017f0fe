/*
 * Shows the category screen: three grids of catalog names fetched in one request, plus icons that
 * open settings, the download manager and search. onRequestFinish sorts the entries into the grids
 * by RootID and removes a fixed name from two of them. It then gives each grid a click listener
 * that looks the tapped name up in the stored entries and opens AppActivity with that entry's
 * catalog id. The entries and the last matched id live in fields shared by the three listeners.
 * The first back press is swallowed with a toast, and later ones pass through.
 */
package com.beldedex.ttsf.fragment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.ttsf.AppActivity;
import com.beldedex.ttsf.MyApp;
import com.beldedex.ttsf.R;
import com.beldedex.ttsf.SettingActivity;
import com.beldedex.ttsf.SouSuoActivity;
import com.beldedex.ttsf.adapter.GViewAdapter;
import com.beldedex.ttsf.adapter.GrViewAdapter;
import com.beldedex.ttsf.adapter.GridView1Adapter;
import com.beldedex.ttsf.bean.FenleiBean;
import com.beldedex.ttsf.bean.FenleiBean.fenlei;
import com.beldedex.ttsf.bean.Keys;
import com.beldedex.ttsf.simple.activity.DownloadManagerActivity;
import com.beldedex.ttsf.utils.JsonUtil;
import com.beldedex.ttsf.utils.NetUtils;

import java.util.ArrayList;

public class CallFragment extends BaseFragments {
	GridView gridView ,gridView1 ,gridView2;
	ImageView sousuo,im,share;
	/**
	 * Entries from the last reply; the grid listeners search them by name to find a catalog id.
	 */
	ArrayList<fenlei> datas;
	/**
	 * Id found by the most recent click; a later click overwrites it only when its name matches an
	 * entry.
	 */
	String catalogId;
	/**
	 * Becomes true on the first back press and is never reset, so only that first press is
	 * consumed.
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
		// The content view is shown at once, and the grids stay empty until onRequestFinish fills
		// them.
		stateLayout.showContentView();
		gridView = (GridView) findView(R.id.gridview);
		gridView1 = (GridView) findView(R.id.gridview1);
		gridView2 = (GridView) findView(R.id.gridview2);
		sousuo=(ImageView)findView(R.id.sousuo);
		im=(ImageView)findView(R.id.image);
		share=(ImageView)findView(R.id.share);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(MyApp.getApplication(),SettingActivity.class);
				startActivity(intent);
			}
		});
		im.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyApp.getApplication(),DownloadManagerActivity.class);
				startActivity(intent);
			}
		});
		sousuo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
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
		String url = "http://c.gameportal.example/gameboxttsf/gameTypeList";
		// No parameters: the whole category list comes in one request.
		NetUtils.requestData(url, null, this);
	}

	@Override
	public boolean onBackPressed() {
		if (!hadIntercept) {
			hadIntercept = true;
			Toast.makeText(getActivity(), "已经是前页", Toast.LENGTH_SHORT).show();
			return hadIntercept;
		}
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		System.out.println(json);
		FenleiBean fenleiBean =JsonUtil.json2Bean(json, FenleiBean.class);
		// A null parse result or missing data leaves the grids as they are.
		if (fenleiBean == null || fenleiBean.data == null) {
			return;
		}
		datas=fenleiBean.data;
		ArrayList<String> lists=new ArrayList<String>();
		ArrayList<String> lists1=new ArrayList<String>();
		ArrayList<String> lists2=new ArrayList<String>();
		for(int i=0;i<datas.size();i++){
			// Each RootID picks a grid: 89 fills gridView, 288 fills gridView1 and 90 fills
			// gridView2, and entries under any other root are not shown.
			if (datas.get(i).RootID==90) {
				lists2.add(datas.get(i).catalogName);
			}else if(datas.get(i).RootID==89){
				lists.add(datas.get(i).catalogName);
			}else if (datas.get(i).RootID==288) {
				lists1.add(datas.get(i).catalogName);
			}
		}
		for(int i=0;i<lists2.size();i++){
			// Removes this name from the gridView2 list so it gets no tile.
			if (lists2.get(i).equals("安卓软件")) {
				lists2.remove(i);
			}
		}
		// Same removal for the gridView1 list.
		for(int i=0;i<lists1.size();i++){
			if (lists1.get(i).equals("安卓单机")) {
				lists1.remove(i);
			}
		}
		System.out.println(lists);
		// The adapters get only the names; the ids stay in datas for the click lookup.
		gridView.setAdapter(new GridView1Adapter(lists));
		gridView1.setAdapter(new GViewAdapter(lists1));
		gridView2.setAdapter(new GrViewAdapter(lists2));
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String name=(String) parent.getItemAtPosition(position);
				System.out.println(name);
				for(int i=0;i<datas.size();i++){
					// The whole list is scanned, so when several entries match, the last one's id
					// is kept.
					if (datas.get(i).catalogName==name) {
						catalogId=datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);
				Intent intent=new Intent(MyApp.getApplication(),AppActivity.class);
				intent.putExtra(Keys.CATALOGID, catalogId);
				startActivity(intent);
			}
		});
		gridView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String name=(String) parent.getItemAtPosition(position);
				System.out.println(name);
				for(int i=0;i<datas.size();i++){
					if (datas.get(i).catalogName==name) {
						catalogId=datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);
				Intent intent=new Intent(MyApp.getApplication(),AppActivity.class);
				intent.putExtra(Keys.CATALOGID, catalogId);
				// This start goes through the application context, which is not an Activity and so
				// needs FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				MyApp.getApplication().startActivity(intent);
			}
		});
		gridView2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String name=(String) parent.getItemAtPosition(position);
				System.out.println(name);
				for(int i=0;i<datas.size();i++){
					if (datas.get(i).catalogName==name) {
						catalogId=datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);
				Intent intent=new Intent(MyApp.getApplication(),AppActivity.class);
				intent.putExtra(Keys.CATALOGID, catalogId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				MyApp.getApplication().startActivity(intent);
			}
		});
	}
}
