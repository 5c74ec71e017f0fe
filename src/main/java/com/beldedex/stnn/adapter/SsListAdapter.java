/*
 * Binds search result entries to the shared app-row layout, filling in the name, cleaned version,
 * size label, first two tags and icon. Rows are recycled through a ViewHolder1 stored in the view
 * tag. The button and the third tag view are only looked up here.
 */
package com.beldedex.stnn.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.stnn.MyApp;
import com.beldedex.stnn.R;
import com.beldedex.stnn.bean.SousuoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SsListAdapter extends BaseAdapter {

    private final ArrayList<SousuoBean.Bean> beans;
    /**
     * Reassigned on every getView call, so it refers to the holder of the row bound last.
     */
    ViewHolder1 holder1;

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

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A new holder is made on each call but is replaced by the tag's holder when the row is
        // recycled.
        holder1 = new ViewHolder1();
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder1.button = convertView.findViewById(R.id.button);
            holder1.im = convertView.findViewById(R.id.iv);
            holder1.tv1 = convertView.findViewById(R.id.tv_name);
            holder1.tv2 = convertView.findViewById(R.id.tv_banben);
            holder1.tv3 = convertView.findViewById(R.id.tv_size);
            holder1.tv4 = convertView.findViewById(R.id.biaoqian1);
            holder1.tv5 = convertView.findViewById(R.id.biaoqian2);
            holder1.tv6 = convertView.findViewById(R.id.biaoqian3);
            convertView.setTag(holder1);
        } else {
            holder1 = (ViewHolder1) convertView.getTag();
        }

        SousuoBean.Bean bean = beans.get(i);
        holder1.tv1.setText(bean.resName);
        // CJK runs and then ASCII letters are removed, so "V2.0" shows as "v2.0".
        String ver = beans.get(i).ResVer.replaceAll("[\\u4e00-\\u9fa5]+", "");
        ver = ver.replaceAll("[a-zA-Z]", "");
        holder1.tv2.setText("v" + ver);
        // Integer division above 1024: 3000 shows as 2M, while 1024 or less keeps the KB suffix.
        if (beans.get(i).ResSize > 1024) {
            holder1.tv3.setText(String.valueOf(beans.get(i).ResSize / 1024) + "M");
        } else {
            holder1.tv3.setText(String.valueOf(beans.get(i).ResSize) + "KB");
        }
        // Blanked first so that an empty KeyList leaves no tags from a recycled row.
        holder1.tv4.setText("");
        holder1.tv5.setText("");
        // The loop writes the same values on each pass: the first key into tv4, and the second key
        // or a blank into tv5.
        for (int d = 0; d < beans.get(i).KeyList.size(); d++) {
            holder1.tv4.setText(beans.get(i).KeyList.get(0));
            holder1.tv5.setText(beans.get(i).KeyList.size() > 1 ? beans.get(i).KeyList.get(1) : "");
        }
        ImageLoader.getInstance().displayImage(beans.get(i).Img, holder1.im, MyApp.MyDisplayImageOptions());
        return convertView;
    }

    class ViewHolder1 {
        ImageView im;
        Button button;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
    }
}
