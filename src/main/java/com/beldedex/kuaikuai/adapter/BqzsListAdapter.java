/*
 * Binds BqzsBean.Bqzs entries to the shared app-list row layout, with a cleaned version text, the
 * size in M and up to three comma-separated tags. The row button only toggles the entry's
 * membership in an in-memory set and switches its label between 下载 and 下载中. getView derives the
 * label from that set, so a recycled row shows its own entry's state.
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
import com.beldedex.kuaikuai.bean.BqzsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BqzsListAdapter extends BaseAdapter{
	ArrayList<BqzsBean.Bqzs> datas;
	 BqzsBean.Bqzs info;
	 /**
	  * Membership uses the entries' equals and hashCode, and lasts only as long as this adapter.
	  */
	 private final HashSet<BqzsBean.Bqzs> downloading = new HashSet<>();

		public ArrayList<BqzsBean.Bqzs> getDatas() {

		return datas;
	}

	public BqzsListAdapter(ArrayList<BqzsBean.Bqzs> datas) {

		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(parent.getContext(),R.layout.item_app_list,null) ;
			holder  =new ViewHolder();
			holder.im =(ImageView) convertView.findViewById(R.id.iv);
			holder.tv1 =(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv2 =(TextView) convertView.findViewById(R.id.tv_banben);
			holder.tv3=(TextView) convertView.findViewById(R.id.tv_size);
			holder.tv4=(TextView) convertView.findViewById(R.id.biaoqian1);
			holder.tv5=(TextView) convertView.findViewById(R.id.biaoqian2);
			holder.tv6=(TextView) convertView.findViewById(R.id.biaoqian3);
			holder.button=(Button)convertView.findViewById(R.id.button);
			convertView.setTag(holder);
		}else{
			holder  = (ViewHolder)convertView.getTag();
		}
		info= datas.get(position);

		ViewHolder holder1=holder;
		// Captured so the click toggles this row's entry rather than the shared info field, which
		// later binds overwrite.
		final BqzsBean.Bqzs item = info;
		holder.button.setText(downloading.contains(item) ? "下载中" : "下载");
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!downloading.contains(item)){
					downloading.add(item);
					holder1.button.setText("下载中");
				}else{
					downloading.remove(item);
					holder1.button.setText("下载");
				}
			}
		});

		holder.tv1.setText(info.resName);
		// Removes CJK characters and then ASCII letters from ResVer, e.g. "版本1.2beta" becomes
		// "1.2" and is shown as "v1.2".
		String b = info.ResVer.replaceAll("[\\u4e00-\\u9fa5]+","");
		String c = b.replaceAll(("[a-zA-Z]"),"");
		holder.tv2.setText("v"+c);
		// Always divides by 1024 and shows M; there is no KB case.
		holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");
		ImageLoader.getInstance().displayImage(info.Img,holder.im, MyApp.MyDisplayImageOptions());

		// Spaces are dropped before splitting, so "a, b, c" gives three keys, and an empty string
		// still yields one empty key. The loop body ignores d and sets the same labels on each
		// pass; tv6 appears only with exactly three keys.
		List<String> Keys = Arrays.asList(info.Keys.replace(" ", "").split(","));
		for (int d = 0; d <Keys.size(); d++) {
			holder.tv4.setText(Keys.get(0));
			holder.tv5.setText(Keys.size() > 1 ? Keys.get(1) : "");
			if(Keys.size() ==3){
				String tag1 = Keys.get(2);
				holder.tv6.setVisibility(View.VISIBLE);
				holder.tv6.setText(tag1);
			}else{
				holder.tv6.setVisibility(View.GONE);
			}

		}


		return convertView;
	}

	class ViewHolder{
		ImageView im;
		Button button;
		TextView tv1,tv2,tv3,tv4,tv5,tv6;


	}
}
