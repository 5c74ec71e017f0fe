/*
 * Backs a ListView of search results in which the first row is a detailed card and every other row
 * shows only a name. getViewTypeCount and getItemViewType split the rows into these two layouts.
 * getView inflates the matching layout, or reuses a recycled one, and keeps its child views in a
 * holder stored as the view's tag. The card fills its name, cleaned version, size, up to two tags
 * and an image from the list's first entry, while every other row reads its own entry's name. The
 * adapter keeps the list it is given and reads it directly.
 */
package com.beldedex.gm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.gm.MyApp;
import com.beldedex.gm.R;
import com.beldedex.gm.bean.SousuosBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SssListAdapter extends BaseAdapter {
    private final ArrayList<SousuosBean.Bean> beanss;
    /**
     * These point at the holder of the row being bound and are replaced on each getView call, so
     * they carry nothing from one row to the next.
     */
    ViewHolder1 holder1;
    ViewHolder2 holder2;

    public SssListAdapter(ArrayList<SousuosBean.Bean> beanss) {
        this.beanss = beanss;
    }

    @Override
    public int getCount() {
        // An empty list gives no rows, so the card row exists only when the list has at least one
        // entry.
        return beanss.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0. Because getViewTypeCount reports two types, the ListView
        // hands back a recycled convertView of the same type, so the getTag cast in getView
        // matches the holder class.
        if (position == 0){
            return 0;
        }else {
            return 1;
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {

        if(getItemViewType(position) == 0){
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
        }else{
            holder2 = new ViewHolder2();
            if(convertView == null){

                convertView = View.inflate(parent.getContext(),R.layout.sousuo_layout,null);
                holder2.tv = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(holder2);
            }else{
                holder2 = (ViewHolder2) convertView.getTag();
            }

        }

        // Name rows use their own entry. The card row reads index 0 directly, which is the same
        // entry because that row only ever sits at position 0.
        SousuosBean.Bean bean = beanss.get(position);
        if(getItemViewType(position) == 0){
            holder1.tv1.setText(beanss.get(0).resName);
            // Strips CJK ideographs and then ASCII letters, keeping digits and punctuation. For
            // example, a ResVer of "1.2.3beta" becomes "1.2.3" and is shown as "v1.2.3". A null
            // ResVer throws here.
            String version = beanss.get(0).ResVer.replaceAll("[\u4e00-\u9fa5]+", "").replaceAll("[a-zA-Z]", "");
            holder1.tv2.setText("v"+version);
            // A ResSize above 1024 is shown in whole M by integer division; any other value is
            // shown as-is with KB. For example, 2560 gives "2M" and 1024 gives "1024KB".
            if (beanss.get(0).ResSize > 1024) {
                holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize / 1024) + "M");
            } else {
                holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize) + "KB");
            }
            // Reads KeyList index 0, and index 1 when the list has it; the third
            // tag view is never filled.
            for (int keyIndex = 0; keyIndex < beanss.get(0).KeyList.size(); keyIndex++) {
                holder1.tv4.setText(beanss.get(0).KeyList.get(0));
                if (beanss.get(0).KeyList.size() > 1) {
                    holder1.tv5.setText(beanss.get(0).KeyList.get(1));
                }
            }


            // The icon is loaded by Universal Image Loader using the shared display options from
            // MyApp.
            ImageLoader.getInstance().displayImage(beanss.get(0).Img,holder1.im, MyApp.MyDisplayImageOptions());
        }else{
            holder2.tv.setText(bean.resName);
        }

        return convertView;
    }

    class ViewHolder1{
        ImageView im;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        Button button;
    }

    class ViewHolder2{
        TextView tv;
    }
}
