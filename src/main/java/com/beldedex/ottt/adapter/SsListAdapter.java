/*
 * Binds SousuoBean.Bean rows to item_app_list views with a name, a cleaned version string, a size,
 * up to two tags and an icon. The button gets no click listener here, and the third tag view is
 * looked up but left as the layout has it.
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
import com.beldedex.ottt.bean.SousuoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SsListAdapter extends BaseAdapter {
    private final ArrayList<SousuoBean.Bean> beans;
    /**
     * Shared by all calls and reassigned by every getView, so it refers only to the row bound
     * last.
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
    public View getView(final int i, View convertView, ViewGroup parent) {
        // A new holder is made on every call, but for a recycled view it is replaced by the one
        // stored in the tag, so it is kept only for newly inflated views.
        holder1 = new ViewHolder1();
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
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
        final SousuoBean.Bean info = beans.get(i);
        holder1.tv1.setText(info.resName);
        // Version text is taken from the row at position i.
        String banben = beans.get(i).ResVer.replaceAll("[\u4e00-\u9fa5]+", "");
        // Same cleanup as the other lists: runs in the 4E00 to 9FA5 range are removed first, then
        // ASCII letters, e.g. Ver2.0 becomes 2.0 and shows as v2.0.
        banben = banben.replaceAll("[a-zA-Z]", "");
        holder1.tv2.setText("v" + banben);

        // For example, ResSize 3072 shows 3M and 900 shows 900KB; the cut is strictly above 1024.
        if (beans.get(i).ResSize > 1024) {
            holder1.tv3.setText(String.valueOf(beans.get(i).ResSize / 1024) + "M");
        } else {
            holder1.tv3.setText(String.valueOf(beans.get(i).ResSize) + "KB");
        }

        // Reads key 0, and key 1 when present, on each pass; labels a key doesn't fill stay empty.
        holder1.tv4.setText("");
        holder1.tv5.setText("");
        for (int j = 0; j < beans.get(i).KeyList.size(); j++) {
            holder1.tv4.setText(beans.get(i).KeyList.get(0));
            if (beans.get(i).KeyList.size() > 1) {
                holder1.tv5.setText(beans.get(i).KeyList.get(1));
            }
        }

        // The icon loads through the shared ImageLoader with the app's display options, after the
        // text fields are set.
        ImageLoader.getInstance().displayImage(beans.get(i).Img, holder1.im, MyApp.MyDisplayImageOptions());

        return convertView;
    }

    class ViewHolder1 {
        ImageView im;
        TextView tv1, tv2, tv3, tv4, tv5, tv6;
        Button button;
    }
}
