/*
 * Binds SousuoBean.Bean search results to item_app_list rows, with the name, a version reduced to
 * non-letter characters, a size in M or KB, the first two keys and an icon. The holder is kept in
 * the holder1 field, and a new ViewHolder1 is built on every call even though a recycled view
 * replaces it with the one in its tag.
 */
package com.beldedex.duobao.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.duobao.MyApp;
import com.beldedex.duobao.R;
import com.beldedex.duobao.bean.SousuoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SsListAdapter extends BaseAdapter {

    private final ArrayList<SousuoBean.Bean> beans;

    public SsListAdapter(ArrayList<SousuoBean.Bean> beans) {
        this.beans = beans;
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
     * Shared by all calls, so it only ever refers to the holder of the row bound most recently.
     */
    ViewHolder1 holder1;

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // For a recycled view this new holder is discarded in favor of the one stored in the
        // view's tag.
        holder1 = new ViewHolder1();
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.item_app_list, null);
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

        SousuoBean.Bean info1 = beans.get(i);
        //赋值
        holder1.tv1.setText(info1.resName);
        String num = beans.get(i).ResVer;
        // Strips CJK ideographs and then Latin letters, so "3.0版" is shown as "v3.0".
        String num2 = num.replaceAll("[\u4e00-\u9fa5]+", "").replaceAll("[a-zA-Z]", "");;
        holder1.tv2.setText("v" + num2);
        // Above 1024 the size is divided by 1024 and labeled M, while 1024 or less keeps its own
        // value with KB.
        if (beans.get(i).ResSize > 1024) {
            holder1.tv3.setText(String.valueOf(beans.get(i).ResSize / 1024) + "M");
        } else {
            holder1.tv3.setText(String.valueOf(beans.get(i).ResSize) + "KB");
        }


        // Each pass repeats the same writes and clears the second label when there is a single
        // key; an empty KeyList leaves both labels as the recycled view had them.
        for (int d = 0; d < beans.get(i).KeyList.size(); d++) {
            holder1.tv4.setText(beans.get(i).KeyList.get(0));
            if (beans.get(i).KeyList.size() > 1) {
                holder1.tv5.setText(beans.get(i).KeyList.get(1));
            } else {
                holder1.tv5.setText("");
            }
        }

        ImageLoader.getInstance().displayImage(beans.get(i).Img, holder1.im, MyApp.MyDisplayImageOptions());

        return view;
    }

    class ViewHolder1 {
        Button button;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        ImageView im;
    }
}
