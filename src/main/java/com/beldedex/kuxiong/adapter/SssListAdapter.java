/*
 * Binds a list of search-result rows to a ListView using two row layouts. Position 0 gets a
 * detailed layout with name, version, size, tags and an icon, and every later row gets a layout
 * with a single text. getItemViewType picks the layout, and getView inflates or reuses a row,
 * caches its views in a holder stored as the view's tag, then fills it from the list. The list
 * given to the constructor is held by reference, not copied.
 */
package com.beldedex.kuxiong.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.kuxiong.MyApp;
import com.beldedex.kuxiong.R;
import com.beldedex.kuxiong.bean.SousuosBean.Bean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SssListAdapter extends BaseAdapter {
	private final ArrayList<Bean> beanss;
	/**
	 * Shared across getView calls; each call assigns the one it needs before binding, so they only
	 * ever hold the row being filled.
	 */
	ViewHolder1 holder1;
	ViewHolder2 holder2;
	public SssListAdapter(ArrayList<Bean> beanss) {
		this.beanss = beanss;
	}
	@Override
	public int getCount() {
		return beanss.size();
	}

	@Override
	public Object getItem(int position) {
		return beanss.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * BaseAdapter's default count is 1, so this returns 2, matching the two values getItemViewType
	 * can give.
	 */
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// ListView only passes back a convertView of the same view type, so the tag cast below
		// matches this branch. The fresh holder made first is dropped whenever a view is reused.
		if(getItemViewType(position) == 0){
			holder1 = new ViewHolder1();
			if (convertView == null) {
				view = View.inflate(parent.getContext(), R.layout.item_app_list,
						null);
				holder1.button = (Button) view.findViewById(R.id.button);
				holder1.im = (ImageView) view.findViewById(R.id.iv);
				holder1.tv1 = (TextView) view.findViewById(R.id.tv_name);
				holder1.tv2 = (TextView) view.findViewById(R.id.tv_banben);
				holder1.tv3 = (TextView) view.findViewById(R.id.tv_size);
				holder1.tv4 = (TextView) view.findViewById(R.id.biaoqian1);
				holder1.tv5 = (TextView) view.findViewById(R.id.biaoqian2);
				holder1.tv6 = (TextView) view.findViewById(R.id.biaoqian3);
				// Keeping the holder as the tag lets a reused row skip the findViewById lookups.
				view.setTag(holder1);
			} else {
				view = convertView;
				holder1 = (ViewHolder1) view.getTag();
			}
		}else{
			holder2 = new ViewHolder2();
			if (convertView == null) {
				view = View.inflate(parent.getContext(), R.layout.sousuo_layout,
						null);
				holder2.tv = (TextView) view.findViewById(R.id.textview);
				view.setTag(holder2);
			} else {
				view = convertView;
				holder2 = (ViewHolder2) view.getTag();
			}
		}
		
		
		// bean is only read for the one-line rows; the detailed branch reads beanss.get(0), which
		// is the same row because type 0 means position 0.
		Bean bean = beanss.get(position);
		if(getItemViewType(position) == 0){
			holder1.tv1.setText(beanss.get(0).resName);
			// Strips runs of CJK ideographs, then Latin letters, and prefixes "v": "V2.0版" becomes
			// "V2.0", then "2.0", then "v2.0".
			String data2 =beanss.get(0).ResVer.replaceAll("[\u4e00-\u9fa5]+", "");
            String data3 = data2.replaceAll("[a-zA-Z]", "");
            holder1.tv2.setText("v"+ data3);
			// Integer division, so 2048 shows "2M" and 1500 shows "1M", while 1024 is not above
			// the limit and shows "1024KB".
			if(beanss.get(0).ResSize>1024){
				holder1.tv3.setText((beanss.get(0).ResSize/1024) + "M");
			}else {
				holder1.tv3.setText((beanss.get(0).ResSize) + "KB");
			}
			// KeyList entries 0 and 1 fill the two tags, so a KeyList with only one entry fills
			// only the first tag.
			for(int i=0;i<beanss.get(0).KeyList.size();i++){
				if(i==0) holder1.tv4.setText(beanss.get(0).KeyList.get(0));
				if(i==1) holder1.tv5.setText(beanss.get(0).KeyList.get(1));
			}
			// Loads the icon through the shared ImageLoader with the app-wide display options from
			// MyApp.
			ImageLoader.getInstance().displayImage(beanss.get(0).Img, holder1.im, MyApp.MyDisplayImageOptions());
		}else{
			holder2.tv.setText(bean.resName);
		}
		return view;
	}
	class ViewHolder1 {
		TextView tv1, tv2, tv3, tv4, tv5, tv6;
		ImageView im;
		Button button;
	}
	class ViewHolder2 {
		TextView tv;
	}
}
