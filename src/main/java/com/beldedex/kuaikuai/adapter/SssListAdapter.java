/*
 * Binds a list of SousuosBean.Bean entries to a ListView that uses two row layouts. Position 0
 * shows a detailed card with the name, a cleaned version, the size, up to two keys and an icon
 * loaded by ImageLoader. Every other position shows only the entry's name. getItemViewType picks
 * the layout and getViewTypeCount tells the ListView there are two types, so a recycled row is
 * only handed back to a position of its own type and the holder cast from its tag matches. The
 * list passed in is held by reference, so changes made to it show after notifyDataSetChanged.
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
import com.beldedex.kuaikuai.bean.SousuosBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SssListAdapter extends BaseAdapter {
    private final ArrayList<SousuosBean.Bean> beanss;
    /**
     * Holders of the row being bound right now; getView replaces them on every call, so they carry
     * nothing from one call to the next.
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
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row gets type 0; for example, positions 0, 1 and 2 map to types 0, 1 and
        // 1.
        return position == 0 ? 0:1;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (getItemViewType(i) == 0){
            holder1 = new ViewHolder1();
            if (convertView == null) {
                // A fresh row is inflated without a parent, and its views are looked up once and
                // stored as the tag so a recycled row can skip the lookups.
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
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
        }
        SousuosBean.Bean bean = beanss.get(i);


        if (getItemViewType(i) == 0){
            holder1.tv1.setText(beanss.get(0).resName);
            String version = beanss.get(0).ResVer.replaceAll("[\\u4e00-\\u9fa5]+", "").replaceAll("[a-zA-Z]", "");
            holder1.tv2.setText("v"+version);
            // Above 1024 the size is divided by 1024 with integer division and tagged M, so 2560
            // gives "2M", while 1024 itself stays "1024KB".
            if (beanss.get(0).ResSize > 1024) {
                holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize / 1024) + "M");
            } else {
                holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize) + "KB");
            }
            // The first key goes to tv4 and the second key, when present, to tv5.
            for (int d = 0; d < beanss.get(0).KeyList.size(); d++) {
                if (d == 0) holder1.tv4.setText(beanss.get(0).KeyList.get(0));
                if (d == 1) holder1.tv5.setText(beanss.get(0).KeyList.get(1));

            }
            // Loads the icon asynchronously into im with the app-wide display options.
            ImageLoader.getInstance().displayImage(beanss.get(0).Img, holder1.im, MyApp.MyDisplayImageOptions());
        }else {
            holder2.tv.setText(bean.resName);
        }


        return convertView;
    }

    class ViewHolder2 {
        TextView tv;
    }

    class ViewHolder1 {
        public Button button;
        public ImageView im;
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
        public TextView tv6;
    }
}
