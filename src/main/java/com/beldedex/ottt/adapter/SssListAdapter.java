/*
 * Adapts a list of SousuosBean.Bean entries for a ListView with two row layouts. Position 0
 * inflates item_app_list and shows the first entry's name, cleaned version, size, up to two tags
 * and image; every other position inflates sousuo_layout and shows only that entry's name.
 * getItemViewType and getViewTypeCount let the ListView recycle a view only into a row of the same
 * type, so the tag read back from a recycled view is always the matching holder class.
 */
package com.beldedex.ottt.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.ottt.MyApp;
import com.beldedex.ottt.R;
import com.beldedex.ottt.bean.SousuosBean.Bean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SssListAdapter extends BaseAdapter {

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
		// Must cover every value getItemViewType returns, here 0 and 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	/**
	 * Rewritten on each getView call; they hold meaning only within that call.
	 */
	ViewHolder1 holder1;
	ViewHolder2 holder2;

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		if (getItemViewType(i) == 0) {
			// A fresh holder is filled only when a view is inflated; a recycled view's stored
			// holder replaces it.
			holder1 = new ViewHolder1();
			if (view == null) {
				view = View.inflate(viewGroup.getContext(),
						R.layout.item_app_list, null);
				holder1.button = (Button) view.findViewById(R.id.button);
				holder1.im = (ImageView) view.findViewById(R.id.iv);
				holder1.tv1 = (TextView) view.findViewById(R.id.tv_name);
				holder1.tv2 = (TextView) view.findViewById(R.id.tv_banben);
				holder1.tv3 = (TextView) view.findViewById(R.id.tv_size);
				holder1.tv4 = (TextView) view.findViewById(R.id.biaoqian1);
				holder1.tv5 = (TextView) view.findViewById(R.id.biaoqian2);
				holder1.tv6 = (TextView) view.findViewById(R.id.biaoqian3);
				view.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) view.getTag();
			}
		} else {
			holder2 = new ViewHolder2();
			if (view == null) {
				view = View.inflate(viewGroup.getContext(),
						R.layout.sousuo_layout, null);
				holder2.tv = (TextView) view.findViewById(R.id.textview);
				view.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) view.getTag();
			}
		}

		final Bean bean = beanss.get(i);

		if (getItemViewType(i) == 0) {
			holder1.tv1.setText(beanss.get(0).resName);
			String s = beanss.get(0).ResVer;
			// CJK ideographs are stripped first, then Latin letters, leaving digits and
			// punctuation: "V2.3.1" followed by Chinese text ends as "2.3.1" and displays as
			// "v2.3.1".
			String regEx = "[\u4e00-\u9fa5]+";
			String regEx1 = "[a-zA-Z]";
			Pattern pattern = Pattern.compile(regEx);
			Pattern pattern1 = Pattern.compile(regEx1);
			Matcher matcher = pattern.matcher(s);
			s = matcher.replaceAll("");
			Matcher matcher1 = pattern1.matcher(s);
			s = matcher1.replaceAll("");
			holder1.tv2.setText("v" + s);
			// Integer division truncates, so a ResSize of 2048 shows "2M", 1500 shows "1M", and
			// 1024, which is not above the threshold, shows "1024KB".
			if (beanss.get(0).ResSize > 1024) {
				holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize / 1024)
						+ "M");
			} else {
				holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize)
						+ "KB");
			}
			// Each pass sets the same two labels from indexes 0 and 1; a KeyList holding
			// exactly one entry leaves the second label empty.
			for (int j = 0; j < beanss.get(0).KeyList.size(); j++) {
				holder1.tv4.setText(beanss.get(0).KeyList.get(0));
				holder1.tv5.setText(beanss.get(0).KeyList.size() > 1
						? beanss.get(0).KeyList.get(1) : "");
			}
			ImageLoader.getInstance().displayImage(beanss.get(0).Img,
					holder1.im, MyApp.MyDisplayImageOptions());
		} else {
			holder2.tv.setText(bean.resName);
		}
		return view;
	}

	class ViewHolder1 {

		ImageView im;
		TextView tv1, tv2, tv3, tv4, tv5, tv6;
		Button button;
	}

	class ViewHolder2 {
		TextView tv;
	}

}
