/*
 * Binds catalog items into the shared app-row layout, formatting a version string, a size and up
 * to three tags. Each row's button toggles a downloading label, and the set of toggled items is
 * owned by the adapter, so the label survives row recycling.
 */
package com.beldedex.youxun.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.youxun.MyApp;
import com.beldedex.youxun.R;
import com.beldedex.youxun.bean.BqzsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BqzsListAdapter extends BaseAdapter {

    BqzsBean.Bqzs info;
    ArrayList<BqzsBean.Bqzs> datas;
    /**
     * Items whose button is toggled on; membership depends on Bqzs equals and hashCode, so equal
     * items share one state.
     */
    private final Set<BqzsBean.Bqzs> downloading = new HashSet<>();

    public BqzsListAdapter(ArrayList<BqzsBean.Bqzs> datas) {
        this.datas = datas;
    }

    public ArrayList<BqzsBean.Bqzs> getDatas() {
        return datas;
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

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder = new ViewHolder();
            holder.im = convertView.findViewById(R.id.iv);
            holder.tv1 = convertView.findViewById(R.id.tv_name);
            holder.tv2 = convertView.findViewById(R.id.tv_banben);
            holder.tv3 = convertView.findViewById(R.id.tv_size);
            holder.tv4 = convertView.findViewById(R.id.biaoqian1);
            holder.tv5 = convertView.findViewById(R.id.biaoqian2);
            holder.tv6 = convertView.findViewById(R.id.biaoqian3);
            holder.button =convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        info = datas.get(position);
        final BqzsBean.Bqzs item = info;
        // The label is rebuilt from the set rather than the view, since a recycled button may
        // still show another item's state.
        holder.button.setText(downloading.contains(item) ? "下载中" : "下载");
        // The listener captures the item, not the position, so a click toggles the item this row
        // was bound to last. add returns false when the item is already present, which makes the
        // second click a removal.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //相当于switch-case(case true , case false)
                if (downloading.add(item)) {
                    holder.button.setText("下载中");
                } else {
                    downloading.remove(item);
                    holder.button.setText("下载");
                }
            }
        });
        holder.tv1.setText(info.resName);

        // Strips runs of CJK characters, then ASCII letters, before adding a v prefix: Ver1.2版
        // becomes Ver1.2, then 1.2, and is shown as v1.2.
        String b = info.ResVer.replaceAll("[\\u4e00-\\u9fa5]+", "");
        String c = b.replaceAll("[a-zA-Z]","");
        holder.tv2.setText("v"+c);
        // Above 1024 the size is divided by 1024 with an M suffix; otherwise it is shown raw with
        // KB.
        holder.tv3.setText(info.ResSize > 1024 ? String.valueOf(info.ResSize / 1024) + "M" : info.ResSize + "KB");
        // Hidden on each bind and shown again only for exactly three keys, so a recycled row
        // cannot keep a stale third tag.
        holder.tv6.setVisibility(View.GONE);
        ImageLoader imageLoader= ImageLoader.getInstance();
        imageLoader.displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());
        // Spaces are removed before splitting on commas, so "rpg, card" gives rpg and card. split
        // returns at least one element, so tv4 is set even for an empty Keys string.
        List<String> list = Arrays.asList(info.Keys.replace(" ", "").split(","));
        for (int d = 0; d < list.size(); d++) {
            holder.tv4.setText(list.get(0));
            holder.tv5.setText(list.size() > 1 ? list.get(1) : "");
            if (list.size() == 3) {
                String tag1 = list.get(2);
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv6.setText(tag1);
            }
        }
        return convertView;
    }


    class ViewHolder {
        public ImageView im;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        Button button;
    }
}
