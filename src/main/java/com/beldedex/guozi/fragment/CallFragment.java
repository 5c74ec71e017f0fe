/*
 * Shows the category screen: three grids of category names plus buttons that open settings, the
 * download manager and search. initData requests the category list once. onRequestFinish sorts the
 * entries by RootID into three name lists, gives each grid one list, and sets click listeners that
 * look the tapped name up in datas to find its catalogID. AppActivity is then opened with that id
 * under the "CatalogID" extra. The first back press is swallowed with a toast, and later presses
 * pass through.
 */
package com.beldedex.guozi.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.guozi.AppActivity;
import com.beldedex.guozi.MyApp;
import com.beldedex.guozi.R;
import com.beldedex.guozi.SettingActivity;
import com.beldedex.guozi.SouSuoActivity;
import com.beldedex.guozi.adapter.GViewAdapter;
import com.beldedex.guozi.adapter.GrViewAdapter;
import com.beldedex.guozi.adapter.GridView1Adapter;
import com.beldedex.guozi.bean.FenleiBean;
import com.beldedex.guozi.simple.activity.DownloadManagerActivity;
import com.beldedex.guozi.utils.JsonUtil;
import com.beldedex.guozi.utils.NetUtils;

import java.util.ArrayList;

public class CallFragment extends BaseFragments{
 GridView gridView,gridView1,gridView2;
 ImageView sousuo,im,share;
 /**
  * Parsed category entries, kept so the click listeners can map a tapped name back to its
  * catalogID.
  */
 ArrayList<FenleiBean.fenlei >datas ;
 /**
  * Shared by all three click listeners; if no entry matches the tapped name, it keeps the id from
  * an earlier click.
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
		// The content view shows before any data arrives; onRequestFinish switches to the fail or
		// empty view when needed.
		stateLayout.showContentView();
		gridView = (GridView) findView(R.id.gridview);
		gridView1 = (GridView)findView(R.id.gridview1);
		gridView2 = (GridView) findView(R.id.gridview2);
		sousuo = (ImageView) findView(R.id.sousuo);
		im= (ImageView) findView(R.id.image);
		share = (ImageView) findView(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All three buttons build their intents with the application context but start
				// them from the fragment.
				Intent intent = new Intent(MyApp.getApplication(), SettingActivity.class);
				startActivity(intent);
			}
		});
		im.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
				startActivity(intent);
			}
		});
		sousuo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApp.getApplication(),SouSuoActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
		String url = "http://c.xiazaicc.com/gameboxttsf/gameTypeList";
		// Sends no query parameters.
		NetUtils.requestData(url, null, this);
		
		

	}

	/**
	 * Never reset, so only the first back press in this fragment's life is intercepted.
	 */
	private boolean hadIntercept;
	@Override
	public boolean onBackPressed() {
		if(!hadIntercept) {
			Toast.makeText(getActivity(), "已经是前页", Toast.LENGTH_SHORT).show();
			hadIntercept = true;
			return true;
		}
		return false;
	}
	@Override
	public void onRequestFinish(String json) {
		
		System.out.println(json);
		FenleiBean fenleiBean = JsonUtil.json2Bean(json, FenleiBean.class);
		
		 // A reply that does not parse leaves datas as it was; on the first reply that is null,
		 // which leads to the fail view.
		 if (fenleiBean!=null) {
			 datas = fenleiBean.data;
		}
		 ArrayList<String> list =  new ArrayList<String>() ;
		 ArrayList<String> list1 =  new ArrayList<String>() ;
		 ArrayList<String> list2 =  new ArrayList<String>() ;
		// Fail and empty still fall through to the code below, which gives all three grids their
		// empty lists.
		if (datas == null) {
			stateLayout.showFailView();
		}else if (datas.isEmpty()) {
			stateLayout.showEmptyView();
		}else{
			stateLayout.showContentView();

			for (int i = 0; i < datas.size(); i++) {
				// Entries with any other RootID appear in no grid.
				if (datas.get(i).RootID == 90) {
					list2.add(datas.get(i).catalogName);
				}else if (datas.get(i).RootID == 89) {
					  list.add(datas.get(i).catalogName);
				}else if (datas.get(i).RootID == 288) {
					list1.add(datas.get(i).catalogName);
				}
				
			}
			// These two loops take a single named entry out of the RootID 90 and RootID 288 lists,
			// matching by exact name.
			for (int i = 0; i < list2.size(); i++) {
				if (list2.get(i).equals("安卓软件")) {
					list2.remove(i);
				}
			}
			for (int i = 0; i < list1.size(); i++) {
				if (list1.get(i).equals("安卓单机")) {
					list1.remove(i);
				}
			}
		}

		System.out.println(list);
		// Adapters and listeners are replaced on every reply, so a repeated request redraws all
		// three grids.
		gridView.setAdapter(new GridView1Adapter(list));
		gridView1.setAdapter(new GViewAdapter(list1));
		gridView2.setAdapter(new GrViewAdapter(list2));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = (String) parent.getItemAtPosition(position);
				System.out.println(name);
				for (int i = 0; i < datas.size(); i++) {
					// == compares references; the grid items are the same String objects taken
					// from datas, so this finds the entry the name came from.
					if (datas.get(i).catalogName == name) {
						 catalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);
				Intent intent = new Intent(MyApp.getApplication(),
						AppActivity.class);
				intent.putExtra("CatalogID", catalogId);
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
				intent.putExtra("CatalogID", catalogId);
				// Starting an activity from the application context, which is not an Activity,
				// needs FLAG_ACTIVITY_NEW_TASK; the first grid starts from the fragment and sets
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
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).catalogName == name) {
						catalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);
				Intent intent = new Intent(MyApp.getApplication(),
						AppActivity.class);
				intent.putExtra("CatalogID", catalogId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApp.getApplication().startActivity(intent);
			}
		});

	}

}
