/*
 * Shows the category screen. initView wires the search, settings and download-manager icons, and
 * initData fetches the category list. onRequestFinish parses the list into FenleiBean entries and
 * sorts their names into three grids by RootID (89, 288 and 90). Each grid's click handler looks
 * the tapped name up in the shared datas field and opens AppActivity with the catalogID it finds.
 * Back is consumed once with a toast, then passed on.
 */
package com.beldedex.douyou.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldedex.douyou.AppActivity;
import com.beldedex.douyou.MyApp;
import com.beldedex.douyou.R;
import com.beldedex.douyou.SettingActivity;
import com.beldedex.douyou.SouSuoActivity;
import com.beldedex.douyou.adapter.GViewAdapter;
import com.beldedex.douyou.adapter.GrViewAdapter;
import com.beldedex.douyou.adapter.GridView1Adapter;
import com.beldedex.douyou.bean.FenleiBean;
import com.beldedex.douyou.bean.FenleiBean.fenlei;
import com.beldedex.douyou.bean.Keys;
import com.beldedex.douyou.simple.activity.DownloadManagerActivity;
import com.beldedex.douyou.utils.JsonUtil;
import com.beldedex.douyou.utils.NetUtils;

import java.util.ArrayList;

public class CallFragment extends BaseFragments {

	GridView gridView, gridView1, gridView2;
	/**
	 * The last parsed category list. onRequestFinish overwrites it only when parsing succeeds, so
	 * a later failed reply leaves the earlier list in place for the click handlers.
	 */
	ArrayList<fenlei> datas;
	/**
	 * Set by the grid click handlers just before they launch AppActivity.
	 */
	String catalogId;
	ImageView sousuo;
	ImageView share;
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
		// Starts on the content view; onRequestFinish switches to the fail or empty view as the
		// reply requires.
		stateLayout.showContentView();
		gridView = (GridView) findView(R.id.gridview);
		gridView1 = (GridView) findView(R.id.gridview1);
		gridView2 = (GridView) findView(R.id.gridview2);
		sousuo = (ImageView) findView(R.id.sousuo);
		im = (ImageView) findView(R.id.image);
		share = (ImageView) findView(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyApp.getApplication(),
						SettingActivity.class);
				CallFragment.this.startActivity(intent);
			}
		});
		im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyApp.getApplication(),
						DownloadManagerActivity.class);
				CallFragment.this.startActivity(intent);
			}
		});
		sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyApp.getApplication(),
						SouSuoActivity.class);
				CallFragment.this.startActivity(intent);
			}
		});
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
		String url = "http://games.example/gameboxttsf/gameTypeList";
		// Sent with no query parameters; the reply comes back to onRequestFinish on this fragment.
		NetUtils.requestData(url, null, this);
	}

	private boolean hadIntercept;

	@Override
	public boolean onBackPressed() {
		// hadIntercept is never cleared, so only the first back press is swallowed. Every later
		// press returns false and leaves it to the host.
		if (!hadIntercept) {
			Toast.makeText(getActivity(), "已经是前页", Toast.LENGTH_SHORT).show();
			hadIntercept = true;
			return true;
		}
		return false;
	}

	@Override
	public void onRequestFinish(String data) {
		System.out.println(data);
		FenleiBean fenleiBean = JsonUtil.json2Bean(data, FenleiBean.class);
		if (fenleiBean != null) {
			datas = fenleiBean.data;
		}
		// The three lists are created even when parsing fails, so each grid still gets an adapter,
		// just an empty one.
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> names288 = new ArrayList<String>();
		ArrayList<String> names90 = new ArrayList<String>();

		if (datas == null) {
			stateLayout.showFailView();
		} else if (datas.isEmpty()) {
			stateLayout.showEmptyView();
		} else {
			stateLayout.showContentView();

			for (int i = 0; i < datas.size(); i++) {
				// RootID picks the grid: 89 goes to gridView, 288 to gridView1 and 90 to
				// gridView2. Entries with any other RootID are left out.
				if (datas.get(i).RootID == 90) {
					names90.add(datas.get(i).catalogName);

				} else if (datas.get(i).RootID == 89) {
					names.add(datas.get(i).catalogName);
				} else if (datas.get(i).RootID == 288) {
					names288.add(datas.get(i).catalogName);
				}
			}
			for (int i = 0; i < names90.size(); i++) {
				// Drops the "安卓软件" entry from the RootID 90 group before it reaches gridView2.
				if (names90.get(i).equals("安卓软件")) {
					names90.remove(i);
				}
			}
			for (int i = 0; i < names288.size(); i++) {
				// Drops the "安卓单机" entry from the RootID 288 group before it reaches gridView1.
				if (names288.get(i).equals("安卓单机")) {
					names288.remove(i);
				}
			}
		}
		System.out.println(names);
		gridView.setAdapter(new GridView1Adapter(names));
		gridView1.setAdapter(new GViewAdapter(names288));
		gridView2.setAdapter(new GrViewAdapter(names90));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String name = (String) parent.getItemAtPosition(position);
				System.out.println(name);
				// 根据item获取数据源的id
				for (int i = 0; i < datas.size(); i++) {
					// The loop does not stop at the first hit, so the last entry that passes this
					// test supplies catalogId. If none passes, catalogId keeps its value from an
					// earlier click.
					if (datas.get(i).catalogName == name) {
						catalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);
				// 跳转到App类
				Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
				// 将id传过去
				intent.putExtra(Keys.CATALOGID, catalogId);
				// Started through the fragment, which runs in an Activity context, so no extra
				// flag is needed.
				startActivity(intent);
			}
		});
		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String name = (String) parent.getItemAtPosition(position);
				System.out.println(name);
				// 根据item获取数据源的id
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).catalogName == name) {
						catalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);
				// 跳转到App类
				Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
				// 将id传过去
				intent.putExtra(Keys.CATALOGID, catalogId);
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// non-Activity context such as the Application, which the next line uses.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApp.getApplication().startActivity(intent);
			}
		});
		gridView2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String name = (String) parent.getItemAtPosition(position);
				System.out.println(name);
				// 根据item获取数据源的id
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).catalogName == name) {
						catalogId = datas.get(i).catalogID;
					}
				}
				System.out.println(catalogId);
				// 跳转到App类
				Intent intent = new Intent(MyApp.getApplication(), AppActivity.class);
				// 将id传过去
				intent.putExtra(Keys.CATALOGID, catalogId);
				// The same flag rule applies here as for gridView1, since this launch also goes
				// through the Application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApp.getApplication().startActivity(intent);
			}
		});
	}
}
