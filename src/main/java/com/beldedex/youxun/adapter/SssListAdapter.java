/*
 * Fills a search-result list from SousuosBean.Bean entries. Row 0 is a full app card built from
 * the first bean: name, cleaned version, size, up to two tags and an icon loaded through
 * ImageLoader. Every other row is a single text line with that bean's name. getItemViewType and
 * getViewTypeCount split rows into these two types, so the list hands back a recycled view of the
 * matching layout and getView can reuse the holder kept in its tag.
 */
package com.beldedex.youxun.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.youxun.MyApp;
import com.beldedex.youxun.R;
import com.beldedex.youxun.bean.SousuosBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SssListAdapter extends BaseAdapter{
	/**
	 * Holders from the latest getView call; each call reassigns the one for its row type before
	 * filling it.
	 */
	ViewHolder1 holder1;
	ViewHolder2 holder2;
	public SssListAdapter(ArrayList<SousuosBean.Bean> beanss) {
		super();
		this.beanss = beanss;
	}

	private final ArrayList<SousuosBean.Bean> beanss;
	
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
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 (the card) and any other position is type 1; with a count of 2 the
        // list recycles a view only into rows of the same type, so the getTag casts below match.
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			holder1 = new ViewHolder1();
			if(convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
				holder1.button = (Button)convertView.findViewById(R.id.button);
				holder1.im  = (ImageView)convertView.findViewById(R.id.iv);
				holder1.tv1 = (TextView)convertView.findViewById(R.id.tv_name);
				holder1.tv2 = (TextView)convertView.findViewById(R.id.tv_banben);
				holder1.tv3 = (TextView)convertView.findViewById(R.id.tv_size);
				holder1.tv4 = (TextView)convertView.findViewById(R.id.biaoqian1);
				holder1.tv5= (TextView)convertView.findViewById(R.id.biaoqian2);
				holder1.tv6= (TextView)convertView.findViewById(R.id.biaoqian3);
				convertView.setTag(holder1);
			} else {
				holder1 =  (ViewHolder1) convertView.getTag();
			}
		} else {
			holder2 = new ViewHolder2();
			if(convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.sousuo_layout, null);				
				holder2.tv  = (TextView)convertView.findViewById(R.id.textview);
				convertView.setTag(holder2);
			} else {
				holder2 =  (ViewHolder2) convertView.getTag();
			}
		}
		SousuosBean.Bean bean = beanss.get(position);
		if (getItemViewType(position) == 0) {
			holder1.tv1.setText(beanss.get(0).resName);
			// Strips runs of CJK ideographs and then Latin letters, so "V2.1.0版" becomes "2.1.0"
			// and is shown as "v2.1.0".
			String version = beanss.get(0).ResVer.replaceAll("[\u4e00-\u9fa5]+", "");
			 version = version.replaceAll("[a-zA-Z]", "");
			holder1.tv2.setText("v"+version);
			// Integer division drops the remainder: 2560 shows "2M", while 1024 is not above the
			// limit and shows "1024KB".
			if(beanss.get(0).ResSize >1024){
				holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize/1024)+"M");
			}else{
				holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize)+"KB");
			}
		// Each pass writes the same two labels, so the loop only matters for how many times it
		// runs; it reads index 0 whenever KeyList has at least one entry, and index 1 when it has two.
		for(int d=0;d<beanss.get(0).KeyList.size();d++){
			holder1.tv4.setText(beanss.get(0).KeyList.get(0));
			holder1.tv5.setText(beanss.get(0).KeyList.size() > 1 ? beanss.get(0).KeyList.get(1) : "");
		}
		// ImageLoader fetches the first bean's Img into the card's icon with the app-wide display
		// options.
		ImageLoader.getInstance().displayImage(beanss.get(0).Img, holder1.im, MyApp.MyDisplayImageOptions());
		}else{
			holder2.tv.setText(bean.resName);
		}
	  return convertView;
	}
class ViewHolder1{
	Button button;
	ImageView im;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;
	TextView tv5;
	TextView tv6;
}
class ViewHolder2{
	TextView tv;
}
}
