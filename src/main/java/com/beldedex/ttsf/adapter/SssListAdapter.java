/*
 * Adapts a list of search results to a ListView, drawing position 0 as a detailed card and each
 * later position as a single line of text. getItemViewType splits the two cases. getView inflates
 * or recycles the matching layout, caches its child views in a holder kept as the view's tag, then
 * fills them from the bean.
 */
package com.beldedex.ttsf.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.ttsf.MyApp;
import com.beldedex.ttsf.R;
import com.beldedex.ttsf.bean.SousuosBean.Bean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SssListAdapter extends BaseAdapter {
	private final ArrayList<Bean> beanss;
	ViewHolder1 holder1;
	ViewHolder2 holder2;
	
	public SssListAdapter(ArrayList<Bean> beanss) {
		super();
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
		// Two types let the ListView recycle card rows and text rows separately, so each tag cast
		// in getView meets its own holder type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		int type = getItemViewType(i);
		switch (type) {
        case 0:
        	holder1=new ViewHolder1();
			// Children are looked up only when a new row is inflated; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(viewGroup.getContext(),R.layout.item_app_list, null);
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
            break;
        case 1:
        	holder2=new ViewHolder2();
			if (convertView == null) {
				convertView = View.inflate(viewGroup.getContext(),R.layout.sousuo_layout, null);
				holder2.tv = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(holder2);
			} else {
				holder2=(ViewHolder2) convertView.getTag();
			}
            break;
		}
			Bean bean=beanss.get(i);
			if (type==0) {
				// Only position 0 has type 0, so index 0 here is the same entry as bean.
				holder1.tv1.setText(beanss.get(0).resName);
				// strip Chinese characters and letters, keeping only the version number
				String regEx="[\u4e00-\u9fa5]+";
				String regEx1="[a-zA-Z]";
				// For example "ver2.0" becomes "2.0" and shows as "v2.0".
				String banben=beanss.get(0).ResVer.replaceAll(regEx, "").replaceAll(regEx1, "");
				holder1.tv2.setText("v"+banben);
				// Sizes above 1024 show in whole units of 1024 by integer division, so 1500 shows
				// "1M" while 1024 itself shows "1024KB".
				if (beanss.get(0).ResSize>1024) {
					holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize/1024)+"M");
				}else {
					holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize)+"KB");
				}
				// Every pass writes the same values: the first keyword goes to tv4 and, when there
				// are two or more, the second goes to tv5.
				for (int k = 0; k < beanss.get(0).KeyList.size(); k++) {
					holder1.tv4.setText(beanss.get(0).KeyList.get(0));
					if (beanss.get(0).KeyList.size() > 1) {
						holder1.tv5.setText(beanss.get(0).KeyList.size() > 1 ? beanss.get(0).KeyList.get(1) : "");
					}
				}
				ImageLoader.getInstance().displayImage(beanss.get(0).Img, holder1.im,MyApp.MyDisplayImageOptions());
			}else {
				holder2.tv.setText(bean.resName);
				
			}
		return convertView;
	}
	class ViewHolder1 {
		Button button;
		ImageView im;
		TextView tv1, tv2, tv3,tv4,tv5,tv6;
	}
	class ViewHolder2 {
		TextView tv;
	}
}
