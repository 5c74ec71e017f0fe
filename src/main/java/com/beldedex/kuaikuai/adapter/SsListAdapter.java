/*
 * Binds SousuoBean.Bean search results to the shared app-list row layout: name, a cleaned version
 * string, size in KB or M, up to two tags and an icon. No click listener is attached to the row
 * button.
 */
package com.beldedex.kuaikuai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.kuaikuai.MyApp;
import com.beldedex.kuaikuai.R;
import com.beldedex.kuaikuai.bean.SousuoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SsListAdapter extends BaseAdapter {
	private final ArrayList<SousuoBean.Bean> beans;
	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row bound last.
	 */
	ViewHolder1 holder1;

	public SsListAdapter(ArrayList<SousuoBean.Bean> beans) {
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int i) {
		return beans.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		// A fresh holder is made on each call, but it is replaced by the cached one whenever a
		// view is recycled.
		holder1 =new ViewHolder1();
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
			holder1.button = (Button) convertView.findViewById(R.id.button);
			holder1.im = (ImageView) convertView.findViewById(R.id.iv);
			holder1.tv1 = (TextView) convertView.findViewById(R.id.tv_name);
			holder1.tv2 = (TextView) convertView.findViewById(R.id.tv_banben);
			holder1.tv3 = (TextView) convertView.findViewById(R.id.tv_size);
			holder1.tv4 = (TextView) convertView.findViewById(R.id.biaoqian1);
			holder1.tv5 = (TextView) convertView.findViewById(R.id.biaoqian2);
			holder1.tv6 = (TextView) convertView.findViewById(R.id.biaoqian3);
			convertView.setTag(holder1);
		} else {
			holder1 = (ViewHolder1) convertView.getTag();
		}


		SousuoBean.Bean bean =beans.get(i);
		holder1.tv1.setText(bean.resName);
		String a = beans.get(i).ResVer;
		// CJK characters, then ASCII letters, are stripped from ResVer before the v prefix is
		// added.
		String b = a.replaceAll("[\\u4e00-\\u9fa5]+","");
		String c = b.replaceAll(("[a-zA-Z]"),"");
		holder1.tv2.setText("v"+c);
		// Above 1024 the size is divided by 1024 and shown as M; otherwise it is shown as KB.
		if (beans.get(i).ResSize > 1024) {

			holder1.tv3.setText(String.valueOf(beans.get(i).ResSize / 1024) + "M");
		} else {
			holder1.tv3.setText(String.valueOf(beans.get(i).ResSize) + "KB");
		}

		// Tags are cleared first so a recycled row does not keep another entry's tags; only the
		// first two KeyList entries are shown.
		holder1.tv4.setText("");
		holder1.tv5.setText("");
		for (int d = 0; d < beans.get(i).KeyList.size(); d++) {

			if (d == 0) holder1.tv4.setText(beans.get(i).KeyList.get(0));
			if (d == 1) holder1.tv5.setText(beans.get(i).KeyList.get(1));
		}
		ImageLoader.getInstance().displayImage(beans.get(i).Img, holder1.im, MyApp.MyDisplayImageOptions());
		return convertView;
	}


	class ViewHolder1{
		ImageView im;
		Button button;
		TextView tv1,tv2,tv3,tv4,tv5,tv6;


	}
}
