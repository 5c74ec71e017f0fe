/*
 * Shows a category screen with three grids filled from one category request, plus icons that open
 * settings, downloads and search. initData requests the list, and onRequestFinish splits catalog
 * names by RootID 89, 288 and 90 into the three grids, dropping one named entry from two of them.
 * It then sets click listeners that look a tapped name up in datas and start AppActivity with that
 * row's catalogID. datas and selectedCatalogId are fields shared between the reply handler and
 * those listeners, so clicks rely on the latest reply.
 */
package com.beldedex.kuxiong.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.kuxiong.AppActivity;
import com.beldedex.kuxiong.MyApp;
import com.beldedex.kuxiong.R;
import com.beldedex.kuxiong.SettingActivity;
import com.beldedex.kuxiong.SouSuoActivity;
import com.beldedex.kuxiong.adapter.GViewAdapter;
import com.beldedex.kuxiong.adapter.GrViewAdapter;
import com.beldedex.kuxiong.adapter.GridView1Adapter;
import com.beldedex.kuxiong.bean.FenleiBean;
import com.beldedex.kuxiong.bean.Keys;
import com.beldedex.kuxiong.simple.activity.DownloadManagerActivity;
import com.beldedex.kuxiong.utils.JsonUtil;
import com.beldedex.kuxiong.utils.NetUtils;

import java.util.ArrayList;

public class CallFragment extends BaseFragments {
	private boolean hadIntercept;
	GridView gridView, gridView1, gridView2;
	ImageView sousuo, im, share;
	ArrayList<FenleiBean.fenlei> datas;
	String selectedCatalogId;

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
		// Shows content at once; onRequestFinish switches to the fail or empty view if the reply
		// calls for it.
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
				// The fragment's own startActivity runs through the host activity, so no new-task
				// flag is needed with the application context here.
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

	/**
	 * Grid listeners are set in onRequestFinish instead, since they need the parsed datas; each
	 * reply replaces the previous ones.
	 */
	@Override
	public void initListener() {

	}

	@Override
	public void initData() {
		String url = "http://c.xiazaicc.com/gameboxttsf/gameTypeList";
		// Passes no parameters and the fragment itself as the callback for onRequestFinish.
		NetUtils.requestData(url, null, this);
	}

	@Override
	public boolean onBackPressed() {
		// The first back press shows a toast and is consumed; every later press returns false and
		// goes to the host. Toast duration 0 is Toast.LENGTH_SHORT.
		if (!hadIntercept) {
			Toast.makeText(getActivity(), "已经是前页", 0).show();
			hadIntercept = true;
			return true;
		}
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		System.out.println(json);
		FenleiBean fenleiBean = JsonUtil.json2Bean(json, FenleiBean.class);

		// A null bean leaves datas unchanged, which is null until some reply has parsed.
		if (fenleiBean != null) {
			datas = fenleiBean.data;
		}
		// Built even when datas is null or empty, so the grids then get empty adapters and show no
		// cells.
		ArrayList<String> names89 = new ArrayList<String>();
		ArrayList<String> names288 = new ArrayList<String>();
		ArrayList<String> names90 = new ArrayList<String>();
		if (datas == null) {
			stateLayout.showFailView();
		} else if (datas.isEmpty()) {
			stateLayout.showEmptyView();
		} else {
			stateLayout.showContentView();
			for (int i = 0; i < datas.size(); i++) {
				// Rows whose RootID is none of 90, 89 or 288 go into no grid.
				if (datas.get(i).RootID == 90) {
					names90.add(datas.get(i).catalogName);
				} else if (datas.get(i).RootID == 89) {
					names89.add(datas.get(i).catalogName);
				} else if (datas.get(i).RootID == 288) {
					names288.add(datas.get(i).catalogName);
				}
			}
			for (int i = 0; i < names90.size(); i++) {
				// Drops the row with this exact name from the RootID 90 grid.
				if (names90.get(i).equals("安卓软件")) {
					names90.remove(i);
				}
			}
			for (int j = 0; j < names288.size(); j++) {
				// Drops the row with this exact name from the RootID 288 grid.
				if (names288.get(j).equals("安卓单机")) {
					names288.remove(j);
				}
			}
		}
		System.out.println(names89);
		gridView.setAdapter(new GridView1Adapter(names89));
		gridView1.setAdapter(new GViewAdapter(names288));
		gridView2.setAdapter(new GrViewAdapter(names90));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = (String) parent.getItemAtPosition(position);
				System.out.println(name);
				// The loop keeps the catalogID of the last matching row, which is then sent under
				// Keys.CATALOGID.
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).catalogName == name) {
						selectedCatalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(selectedCatalogId);
				Intent intent = new Intent(MyApp.getApplication(),
						AppActivity.class);
				intent.putExtra(Keys.CATALOGID, selectedCatalogId);
				startActivity(intent);
			}
		});
		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String name = (String) parent.getItemAtPosition(position);
				System.out.println(name);
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).catalogName == name) {
						selectedCatalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(selectedCatalogId);
				Intent intent = new Intent(MyApp.getApplication(),
						AppActivity.class);
				intent.putExtra(Keys.CATALOGID, selectedCatalogId);
				// Starting an activity from the application context, not an activity, requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApp.getApplication().startActivity(intent);
			}
		});
		gridView2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String name = (String) parent.getItemAtPosition(position);
				System.out.println(name);
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).catalogName == name) {
						selectedCatalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(selectedCatalogId);
				Intent intent = new Intent(MyApp.getApplication(),
						AppActivity.class);
				intent.putExtra(Keys.CATALOGID, selectedCatalogId);
				// Same as the middle grid: application context with FLAG_ACTIVITY_NEW_TASK, unlike
				// the first grid, which starts through the fragment.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApp.getApplication().startActivity(intent);
			}

		});

	}
}
