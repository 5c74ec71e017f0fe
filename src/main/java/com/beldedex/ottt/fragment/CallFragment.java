/*
 * Builds a category screen from a single list request. initView wires three icons to the settings,
 * download manager and search screens, initData fetches the category list, and onRequestFinish
 * parses it into FenleiBean. Category names are split into three grids by RootID (89 to gridView,
 * 288 to gridView1, 90 to gridView2), and a click maps the chosen name back to its catalogID and
 * opens AppActivity with it as the "CatalogID" extra. The first back press shows a toast and is
 * consumed; later ones are not.
 */
package com.beldedex.ottt.fragment;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.ottt.AppActivity;
import com.beldedex.ottt.MyApp;
import com.beldedex.ottt.R;
import com.beldedex.ottt.SettingActivity;
import com.beldedex.ottt.SouSuoActivity;
import com.beldedex.ottt.adapter.GViewAdapter;
import com.beldedex.ottt.adapter.GrViewAdapter;
import com.beldedex.ottt.adapter.GridView1Adapter;
import com.beldedex.ottt.bean.FenleiBean;
import com.beldedex.ottt.bean.FenleiBean.fenlei;
import com.beldedex.ottt.simple.activity.DownloadManagerActivity;
import com.beldedex.ottt.utils.JsonUtil;
import com.beldedex.ottt.utils.NetUtils;

import java.util.ArrayList;

public class CallFragment extends BaseFragments {

	GridView gridView, gridView1, gridView2;
	/**
	 * Last successfully parsed category list; the grid click listeners search it by name.
	 */
	ArrayList<fenlei> datas;
	/**
	 * Keeps the previous click's id when no entry matches the clicked name.
	 */
	String catalogId;
	ImageView im, share;
	ImageView sousuo;
	/**
	 * Set on the first back press; nothing in this class clears it.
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
		// Content is shown before any data arrives; onRequestFinish switches to the fail or empty
		// view as needed.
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
				Intent setting=new Intent(MyApp.getApplication(), SettingActivity.class);
				startActivity(setting);
				
			}
		});
		im.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent download=new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
				startActivity(download);
				
			}
		});

		sousuo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sousuo=new Intent(MyApp.getApplication(), SouSuoActivity.class);
				startActivity(sousuo);
			}
		});
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
		String url="http://api.example/gameboxttsf/gameTypeList";
		NetUtils.requestData(url, null, this);
	}

	@Override
	public boolean onBackPressed() {
		if (!hadIntercept) {

			Toast.makeText(getActivity(), "已经是前页", Toast.LENGTH_SHORT)
					.show();

			hadIntercept = true;
			return true;
		}
		return false;
	}

	@Override
	public void onRequestFinish(String json) {
		System.out.println(json);
		FenleiBean fenleiBean = JsonUtil.json2Bean(json, FenleiBean.class);
		// On a failed parse, datas keeps whatever an earlier reply stored, or null before any
		// reply.
		if (fenleiBean != null) {
			datas = fenleiBean.data;
		}
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> list1 = new ArrayList<String>();
		ArrayList<String> list2 = new ArrayList<String>();

		if (datas == null) {
		   stateLayout.showFailView();
		} else if (datas.isEmpty()) {
			stateLayout.showEmptyView();
		} else {
			stateLayout.showContentView();
			for (int i = 0; i < datas.size(); i++) {
				// Entries with any other RootID appear in no grid.
				if (datas.get(i).RootID == 90) {
					list2.add(datas.get(i).catalogName);
				} else if (datas.get(i).RootID == 89) {
					list.add(datas.get(i).catalogName);
				}else if (datas.get(i).RootID == 288) {
					list1.add(datas.get(i).catalogName);
				}
			}
			// Drops one fixed category name from list2, and the next loop drops another from
			// list1, so those names are not offered in their grids.
			for (int i = 0; i < list2.size(); i++) {
				if (list2.get(i).equals("安卓软件"))
					list2.remove(i);
			}
			for (int i = 0; i < list1.size(); i++) {
				if (list1.get(i).equals("安卓单机"))
					list1.remove(i);
			}
		}
		System.out.println(list);

		// Adapters are set on every path, so after a failed or empty reply the grids receive empty
		// lists.
		gridView.setAdapter(new GridView1Adapter(list));
		gridView1.setAdapter(new GViewAdapter(list1));
		gridView2.setAdapter(new GrViewAdapter(list2));
		// Listeners are reattached on every reply, each replacing the one set before.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = (String) parent.getItemAtPosition(position);
				System.out.println(name);
				// The catalogID of the last entry whose catalogName matches the clicked name is
				// used.
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).catalogName == name) {
						catalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);

				Intent app = new Intent(MyApp.getApplication(), AppActivity.class);
				app.putExtra("CatalogID", catalogId);
				startActivity(app);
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
						catalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);

				Intent app = new Intent(MyApp.getApplication(), AppActivity.class);
				app.putExtra("CatalogID", catalogId);
				// Starting from the application context rather than an Activity requires
				// FLAG_ACTIVITY_NEW_TASK, unlike the fragment's own startActivity used by the
				// first grid.
				app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApp.getApplication().startActivity(app);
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
						catalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);

				Intent app=new Intent(MyApp.getApplication(), AppActivity.class);
				app.putExtra("CatalogID", catalogId);
				app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApp.getApplication().startActivity(app);
			}
		});
	}
}
