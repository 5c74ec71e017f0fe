/*
 * Adapter for a list of SousuosBean rows drawn in two shapes: position 0 is a detail row (icon,
 * name, version, size, tag labels, button) from item_app_list, and every other position is a
 * name-only row from sousuo_layout. getItemViewType picks the shape, getViewTypeCount lets
 * ListView recycle the two shapes apart, and getView fills the matching ViewHolder, which is
 * stored as the row's tag.
 */
package com.beldedex.stst.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.stst.MyApp;
import com.beldedex.stst.R;
import com.beldedex.stst.bean.SousuosBean.Bean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SssListAdapter extends BaseAdapter {
	ViewHolder1 holder1;
	ViewHolder2 holder2;
	/**
	 * The caller's list itself, not a copy; the adapter only reads from it.
	 */
	private final ArrayList<Bean> beanss;

	public SssListAdapter(ArrayList<Bean> beanss) {
		this.beanss = beanss;
	}

	@Override
	public int getCount() {
		return beanss.size();
	}

	@Override
	public Object getItem(int i) {
		return beanss.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getViewTypeCount() {
		// With two types, ListView hands getView only a convertView of the same type, so the tag
		// always casts to the matching holder class.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		if (getItemViewType(i) == 0) {
			// A fresh holder is made on every call, but the recycled view's tag replaces it
			// whenever convertView is not null.
			holder1 = new ViewHolder1();
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_app_list, null);
				holder1.button = (Button) convertView
						.findViewById(R.id.button);
				holder1.im = (ImageView) convertView.findViewById(R.id.iv);
				holder1.tv1 = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder1.tv2 = (TextView) convertView
						.findViewById(R.id.tv_banben);
				holder1.tv3 = (TextView) convertView.findViewById(R.id.tv_size);
				holder1.tv4 = (TextView) convertView.findViewById(R.id.biaoqian1);
				holder1.tv5 = (TextView) convertView.findViewById(R.id.biaoqian2);
				holder1.tv6 = (TextView) convertView.findViewById(R.id.biaoqian3);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}
		} else {
			holder2 = new ViewHolder2();
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.sousuo_layout, null);
				holder2.tv = (TextView) convertView.findViewById(R.id.textview);
				
				
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
		}
		Bean bean = beanss.get(i);
		if(getItemViewType(i) == 0){
			holder1.tv1.setText(beanss.get(0).resName);
			// Removes runs of CJK ideographs, then every ASCII letter: "V2.1版" becomes "2.1" and
			// is shown as "v2.1".
			String b = beanss.get(0).ResVer.replaceAll("[\u4E00-\u9FA5]+","").replaceAll("[a-zA-Z]", "");
			holder1.tv2.setText("v" + b);
			// The test is strictly greater than 1024, and the division drops the remainder: 2560
			// shows "2M", while 1024 shows "1024KB".
			if(beanss.get(0).ResSize > 1024){
				holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize / 1024)+"M");
			}else{
				holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize)+"KB");
			}
			// Reads indices 0 and 1 on every pass; a KeyList holding only one tag leaves the second
			// label empty.
			for (int d = 0; d <beanss.get(0).KeyList.size(); d++) {
				// An empty KeyList skips the loop, so both labels keep the text they already had.
				holder1.tv4.setText(beanss.get(0).KeyList.get(0));
				holder1.tv5.setText(beanss.get(0).KeyList.size() > 1 ? beanss.get(0).KeyList.get(1) : "");
			}
			ImageLoader.getInstance().displayImage(
					beanss.get(0).Img, holder1.im,
					MyApp.MyDisplayImageOptions());
		}else{
			holder2.tv.setText(bean.resName);
		}
		return convertView;
	}

	
	class ViewHolder2{
		TextView tv;
	}
	
	class ViewHolder1 {
		TextView tv1, tv2, tv3, tv4,tv5,tv6;
		ImageView im;
		Button button;
	}
}
