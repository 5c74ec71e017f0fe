/*
 * Feeds a ListView from a list of search result beans, drawing the first row as a full app card
 * (name, version, size, two key labels, icon) and every later row as a single name line.
 * getItemViewType splits rows into these two kinds, and getView inflates or reuses the matching
 * layout, keeping its child views in a holder stored as the row's tag. The list is held by
 * reference as passed to the constructor.
 */
package com.beldedex.stnn.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.stnn.MyApp;
import com.beldedex.stnn.R;
import com.beldedex.stnn.bean.SousuosBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SssListAdapter extends BaseAdapter {
	private final ArrayList<SousuosBean.Bean> beanss;
	/**
	 * getView reassigns these on every call before reading them, so they only ever hold the views
	 * of the row being bound.
	 */
	ViewHolder1 holder1;
	ViewHolder2 holder2;

	public SssListAdapter(ArrayList<SousuosBean.Bean> beanss) {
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
		// Two row kinds let the ListView hand back only a recycled view of the same kind, so the
		// getTag cast in getView matches the holder type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 gets the card layout; for a list of 5, positions 1 to 4 are name rows.
		if(position==0){
			 return 0;
	}else{
		 return 1;
}}
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		if(getItemViewType(i)==0) {
			 holder1 = new ViewHolder1();
			if (convertView == null) {
				convertView = View.inflate(viewGroup.getContext(), R.layout.item_app_list, null);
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
		}else {
			 holder2 = new ViewHolder2();
			 if (convertView == null) {
				 convertView = View.inflate(viewGroup.getContext(), R.layout.sousuo_layout, null);
				 holder2.tv = (TextView) convertView.findViewById(R.id.textview);

				 convertView.setTag(holder2);
		}else{
			 holder2 = (ViewHolder2)convertView.getTag();
		}

		}
		SousuosBean.Bean bean = beanss.get(i);
		if(getItemViewType(i)==0) {
			holder1.tv1.setText(beanss.get(0).resName);
			// Strips runs of CJK ideographs and then every Latin letter, e.g. "V2.0beta" becomes
			// "2.0" and is shown as "v2.0".
			String version = beanss.get(0).ResVer.replaceAll("[\u4e00-\u9fa5]+","").replaceAll("[a-zA-Z]","");
			holder1.tv2.setText("v" + version);
			// Integer division: 2048 shows "2M" and 1500 shows "1M", while 1024 and below keep the
			// raw number with "KB".
			if (beanss.get(0).ResSize > 1024) {
				holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize / 1024) + "M");
			}else {
				holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize) + "KB");
			}
			// Each pass sets the same two labels, so any list size gives the same result; with
			// fewer than two keys the second label is left empty.
			for (int k =0;k<beanss.get(0).KeyList.size();k++) {
				holder1.tv4.setText(beanss.get(0).KeyList.get(0));
				holder1.tv5.setText(beanss.get(0).KeyList.size() > 1 ? beanss.get(0).KeyList.get(1) : "");
			}
			ImageLoader.getInstance().displayImage(beanss.get(0).Img,holder1.im, MyApp.MyDisplayImageOptions());

		}else{
			holder2.tv.setText(bean.resName);

		}
			return convertView;
	}
	class ViewHolder1{
		ImageView im;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;

		Button button;
	}
	class ViewHolder2{
		TextView tv;
	}
}
