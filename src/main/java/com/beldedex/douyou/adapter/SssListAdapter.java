/*
 * Adapts a list of search results for a ListView, drawing the first entry as a full app card
 * (icon, name, version, size, tags and a button) and each later entry as a single name line.
 * getItemViewType splits rows by position. getView inflates or reuses the layout for that type and
 * keeps its view lookups in a holder stored as the view's tag.
 */
package com.beldedex.douyou.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.douyou.MyApp;
import com.beldedex.douyou.R;
import com.beldedex.douyou.bean.SousuosBean;
import com.beldedex.douyou.bean.SousuosBean.Bean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SssListAdapter extends BaseAdapter {

	
	/**
	 * Held by reference, so the caller's list and this adapter share the same entries.
	 */
	private final ArrayList<SousuosBean.Bean> beanss;
	public SssListAdapter(ArrayList<Bean> beanss) {
		this.beanss=beanss;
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
	public long getItemId(int id) {

		return id;
	}
	@Override
	public int getViewTypeCount() {
		// ListView recycles convertViews separately per type, so a card layout is never handed
		// back for a name row, and the tag casts in getView match.
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		if (position==0) {
			return 0;
		}else {
			return 1;
		}
	}
	ViewHolder1 holder1;
	ViewHolder2 holder2;
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		if (getItemViewType(position)==0) {
			holder1 =new ViewHolder1();
			if (contentView==null) {
				contentView =View.inflate(arg2.getContext(), R.layout.item_app_list, null);
				holder1.button=(Button)contentView.findViewById(R.id.button);
				holder1.im=(ImageView)contentView.findViewById(R.id.iv);
				holder1.tv1=(TextView)contentView.findViewById(R.id.tv_name);
				holder1.tv2=(TextView)contentView.findViewById(R.id.tv_banben);
				holder1.tv3=(TextView)contentView.findViewById(R.id.tv_size);
				holder1.tv4=(TextView)contentView.findViewById(R.id.biaoqian1);
				holder1.tv5=(TextView)contentView.findViewById(R.id.biaoqian2);
				holder1.tv6=(TextView)contentView.findViewById(R.id.biaoqian3);
				contentView.setTag(holder1);
			}else{ 
				holder1 =(ViewHolder1) contentView.getTag();
			}
		}else{
			holder2=new ViewHolder2();
			if (contentView==null) {
				contentView =View.inflate(arg2.getContext(), R.layout.sousuo_layout, null);
				holder2.tv=(TextView) contentView.findViewById(R.id.textview);
				contentView.setTag(holder2);
			}else{	
				holder2 =(ViewHolder2) contentView.getTag();
			}

		}
		Bean bean=beanss.get(position);
		if (getItemViewType(position)==0) {
			holder1.tv1.setText(beanss.get(0).resName);
			// Strips runs of CJK ideographs and every ASCII letter before the "v" prefix is added,
			// so "V1.2" ends up shown as "v1.2".
			String resVer=beanss.get(0).ResVer.replaceAll("[\u4e00-\u9fa5]+", "").replaceAll("[a-zA-Z]", "");
			
			holder1.tv2.setText("v"+resVer);
			// ResSize is treated as kilobytes. 2500 gives 2500/1024 = 2 by integer division and
			// shows "2M", while 1024 is not over the limit and shows "1024KB".
			if (beanss.get(0).ResSize>1024) {
				holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize/1024)+"M");	
			}else {
				holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize)+"KB");
			}
			// tv4 gets the first key on every pass, and tv5 gets the second once the loop reaches
			// index 1. An empty KeyList sets neither.
			for (int i = 0; i < beanss.get(0).KeyList.size(); i++) {
				holder1.tv4.setText(beanss.get(0).KeyList.get(0));
				if (i == 1) holder1.tv5.setText(beanss.get(0).KeyList.get(1));
			}
			// Loads Img into the icon asynchronously, using the app-wide display options from
			// MyApp.
			ImageLoader.getInstance().displayImage(beanss.get(0).Img, holder1.im,MyApp. MyDisplayImageOptions());
		}else {
			// Rows after the first show only the entry's name.
			holder2.tv.setText(bean.resName);
		}
			

		return contentView;
	}
	class ViewHolder1{
	 	ImageView im;
	 	TextView tv1,tv2,tv3,tv4,tv5,tv6;
	 	Button button;
	}
	class ViewHolder2{
		
		TextView tv;
	}
}
