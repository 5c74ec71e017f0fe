/*
 * Binds SousuoBean.Bean search results to item_app_list rows with name, a digits-only version,
 * size, the first two tags and an icon. The row button gets no click listener, and tv6 is never
 * changed.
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
import com.beldedex.ttsf.bean.SousuoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SsListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, so the adapter reflects changes the caller makes to
     * it.
     */
    private final ArrayList<SousuoBean.Bean> beans;

    public SsListAdapter(ArrayList<SousuoBean.Bean> businessInfos) {
        this.beans = businessInfos;
    }
    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int i) {
        return beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * getView allocates a new holder on each call; for a recycled view it is replaced at once by
     * the holder stored in the view's tag.
     */
    ViewHolder1 holder1;
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        holder1 = new ViewHolder1();
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder1.button = (Button) convertView.findViewById(R.id.button);
            holder1.im = (ImageView)convertView.findViewById(R.id.iv);
            holder1.tv1 = (TextView)convertView.findViewById(R.id.tv_name);
            holder1.tv2 = (TextView)convertView.findViewById(R.id.tv_banben);
            holder1.tv3 = (TextView)convertView.findViewById(R.id.tv_size);
            holder1.tv4 = (TextView)convertView.findViewById(R.id.biaoqian1);
            holder1.tv5 = (TextView)convertView.findViewById(R.id.biaoqian2);
            holder1.tv6 = (TextView)convertView.findViewById(R.id.biaoqian3);
            convertView.setTag(holder1);
        } else {
            holder1 = (ViewHolder1) convertView.getTag();
        }

        SousuoBean.Bean bean = beans.get(i);

        holder1.tv1.setText(bean.resName);
        // Strips CJK runs and ASCII letters, so for example "V2.0版" becomes "2.0" and the label
        // reads "v2.0".
        String b = bean.ResVer.replaceAll("[\u4e00-\u9fa5]+", "").replaceAll("[a-zA-Z]", "");

        holder1.tv2.setText("v"+b);
        // Integer division rounds the size down: 3000 shows "2M", while 1024 shows "1024KB".
        if(beans.get(i).ResSize>1024){
            holder1.tv3.setText(String.valueOf(beans.get(i).ResSize/1024) + "M");
        }else {
            holder1.tv3.setText(String.valueOf(beans.get(i).ResSize) + "KB");
        }
        // Rewrites the first two tags on each pass; fewer than two entries leave the second label
        // empty, and so does an empty list for both.
        holder1.tv4.setText("");
        holder1.tv5.setText("");
        for(int d=0;d<beans.get(i).KeyList.size();d++){
            holder1.tv4.setText(beans.get(i).KeyList.get(0));
            holder1.tv5.setText(beans.get(i).KeyList.size() > 1 ? beans.get(i).KeyList.get(1) : "");
        }
        // Loads the icon asynchronously into the recycled ImageView, using the app-wide display
        // options.
        ImageLoader.getInstance().displayImage(beans.get(i).Img, holder1.im, MyApp.MyDisplayImageOptions());
        return convertView;
    }

    class ViewHolder1 {
        ImageView im;
        TextView tv1,tv2,tv3,tv4,tv5,tv6;
        Button button;
    }
}
