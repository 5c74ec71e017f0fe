/*
 * Binds BqzsBean.Bqzs items to item_app_list rows showing name, version, size, icon and up to
 * three tags. The button only toggles an item's membership in the downloading set and flips its
 * label; no download is started. Because the label is recomputed from that set on each bind, a
 * recycled row shows the state of the item it now holds.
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
import com.beldedex.gm.bean.BqzsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BqzsListAdapter extends BaseAdapter {
    ArrayList<BqzsBean.Bqzs> datas;
    /**
     * Items whose button shows 下载中; membership relies on the equals and hashCode of Bqzs.
     */
    private final Set<BqzsBean.Bqzs> downloading = new HashSet<BqzsBean.Bqzs>();
    BqzsBean.Bqzs info;

    public BqzsListAdapter(ArrayList<BqzsBean.Bqzs> datas) {
        this.datas = datas;
    }
    public ArrayList<BqzsBean.Bqzs> getDatas(){return datas;}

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
    public View getView(int i, View convertView, ViewGroup parent)  {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder = new ViewHolder();
            holder.im = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv_banben);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv_size);
            holder.tv4 = (TextView) convertView.findViewById(R.id.biaoqian1);
            holder.tv5 = (TextView) convertView.findViewById(R.id.biaoqian2);
            holder.tv6 = (TextView) convertView.findViewById(R.id.biaoqian3);
            holder.button = (Button) convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        info = datas.get(i);
        final ViewHolder finalHolder = holder;
        // The click listener captures this final copy, since the info field is reassigned by every
        // later bind.
        final BqzsBean.Bqzs item = info;
        holder.button.setText(downloading.contains(item) ? "下载中" : "下载");
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add returns false when the item is already present, so a second click removes it
                // and resets the label to 下载.
                if (downloading.add(item)) {
                    finalHolder.button.setText("下载中");
                } else {
                    downloading.remove(item);
                    finalHolder.button.setText("下载");
                }
            }
        });
        holder.tv1.setText(info.resName);
        // Runs of CJK ideographs are stripped, then ASCII letters, so 版本1.2beta shows as v1.2.
        String version = info.ResVer.replaceAll("[\u4e00-\u9fa5]+","");
        String banben=version.replaceAll("[a-zA-Z]","");
        holder.tv2.setText("v"+banben);
        // Size is always divided by 1024 and shown with M; there is no KB branch here.
        holder.tv3.setText(String.valueOf(info.ResSize/1024)+"M");
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());
        // Spaces are removed before splitting on commas, so "a, b" yields the two tags a and b.
        List<String> strArray = Arrays.asList(info.Keys.replace(" ", "").split(","));
        // The body sets the same values on every pass; tv5 is shown with two or more tags and tv6
        // only with exactly three.
        for (int d = 0; d < strArray.size(); d++) {
            holder.tv4.setText(strArray.get(0));
            if (strArray.size() > 1) {
                holder.tv5.setVisibility(View.VISIBLE);
                holder.tv5.setText(strArray.get(1));
            } else {
                holder.tv5.setVisibility(View.GONE);
            }
            if(strArray.size()==3){
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv6.setText(strArray.get(2));
            } else {
                holder.tv6.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        ImageView im;
        Button button;
    }

}
