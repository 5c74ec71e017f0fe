/*
 * Renders a search result list in which row 0 is a full app card and every later row is one line
 * of text. getItemViewType and getViewTypeCount declare the two row kinds, so the list recycles
 * each layout only into rows of its own kind. getView then inflates or reuses the matching layout,
 * keeps its views in a holder stored as the view tag, and fills it from the bean list given to the
 * constructor.
 */
package com.beldedex.guozi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.guozi.MyApp;
import com.beldedex.guozi.R;
import com.beldedex.guozi.bean.SousuosBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SssListAdapter extends BaseAdapter {
	private final ArrayList<SousuosBean.Bean> beanss;
	/**
	 * Reassigned on every getView call, so they only describe the row being built at that moment.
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
	public Object getItem(int position) {
		return beanss.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, here 0 and 1; a list
		// of 4 gives types 0, 1, 1, 1.
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		if (position ==  0) {
            return 0;
        }else{
        	return 1;
        }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // A recycled convertView always comes from a row of the same type, which is what lets the
		 // getTag casts below match the holder class.
		 int Type = getItemViewType(position);
		 if (Type == 0) {
			 holder1 = new ViewHolder1();
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
				 holder1.button = (Button) convertView.findViewById(R.id.button);
				 holder1.im = (ImageView) convertView.findViewById(R.id.iv);
				 holder1.tv1 = (TextView)convertView. findViewById(R.id.tv_name);
				 holder1.tv2 = (TextView)convertView.findViewById(R.id.tv_banben);
				 holder1.tv3= (TextView) convertView.findViewById(R.id.tv_size);
				 holder1.tv4 = (TextView) convertView.findViewById(R.id.biaoqian1);
				 holder1.tv5 = (TextView) convertView.findViewById(R.id.biaoqian2);
				 holder1.tv6 = (TextView) convertView.findViewById(R.id.biaoqian3);
				 
				 convertView.setTag(holder1);
			}else{
				holder1 = (ViewHolder1) convertView.getTag();
			}
		}else {
			  holder2 = new ViewHolder2();
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.sousuo_layout, null);
				holder2.tv = (TextView)convertView.findViewById(R.id.textview);
				 
				 convertView.setTag(holder2);
			}else{
				holder2 = (ViewHolder2) convertView.getTag();
			}
		}
		
		
		// Read only by text rows; the card row reads entry 0 directly, which is the same entry
		// since only position 0 is a card.
		SousuosBean.Bean bean = beanss.get(position);
		if (getItemViewType(position) ==  0) {
			holder1.tv1.setText(beanss.get(0).resName);
			
			// Removes CJK ideographs, then Latin letters, so "V2.0.1" becomes "2.0.1" and the
			// label reads "v2.0.1".
			String  vers = beanss.get(0).ResVer.replaceAll("[\u4e00-\u9fa5]+", "").replaceAll("[a-zA-Z]", "");
			holder1.tv2.setText("v"+vers);
			
			 // Sizes above 1024 are divided by 1024 with integer division: 2048 gives "2M", 1500
			 // gives "1M", and 1024 itself stays "1024KB".
			 if (beanss.get(0).ResSize > 1024) {
				 holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize / 1024)+"M");
				}else {
					holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize )+"KB");
				}
			 // The body reads KeyList entry 0 on every pass and entry 1 only when present; with
			 // none, the tag views keep whatever text they already hold.
			 for (int i = 0; i < beanss.get(0).KeyList.size(); i++) {
				    holder1.tv4.setText(beanss.get(0).KeyList.get(0));

					if (beanss.get(0).KeyList.size() > 1) {
						holder1.tv5.setText(beanss.get(0).KeyList.get(1));
					}
			}
			 ImageLoader.getInstance().displayImage(beanss.get(0).Img,
					 holder1.im, MyApp.MyDisplayImageOptions());
		}else {
			 holder2.tv.setText(bean.resName);
		}
		return convertView;
	}
 class ViewHolder1 {
     Button button;
	 ImageView im;
	 TextView tv1;
	 TextView tv2;
	 TextView tv3;
	 TextView tv4;
	 TextView tv5;
	 TextView tv6;
	 
 }
 class ViewHolder2 {
	     TextView tv;
	 }
}
