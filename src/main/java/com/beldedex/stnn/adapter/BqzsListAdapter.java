/*
 * Binds resource entries to the shared app-row layout, showing name, version, size, icon and up to
 * three tags. The download button only toggles a label. A set of items marked as downloading is
 * checked on every bind, so the label stays right when rows are recycled.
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
import com.beldedex.stnn.bean.BqzsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BqzsListAdapter extends BaseAdapter {
    ArrayList<BqzsBean.Bqzs> datas;
    BqzsBean.Bqzs info;
    /**
     * Membership goes by the items' equals and hashCode, and it lasts only as long as this
     * adapter.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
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
            holder.button = convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        info = datas.get(position);
        final BqzsBean.Bqzs item = info;
        // The label comes from the set on each bind, so a recycled row never shows another item's
        // state.
        holder.button.setText(downloading.contains(item) ? "下载中" : "下载");
        final ViewHolder holder1 = holder;
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add returns false when the item is already present, which turns a second click
                // into removal.
                if (downloading.add(item)) {
                    holder1.button.setText("下载中");
                } else {
                    downloading.remove(item);
                    holder1.button.setText("下载");
                }
            }
        });

        holder.tv1.setText(info.resName);
        String ver;
        // Strips runs of CJK characters and then ASCII letters: "版本1.2beta" becomes "1.2", which
        // is shown as "v1.2".
        ver = info.ResVer.replaceAll("[\\u4e00-\\u9fa5]+", "");
        ver = ver.replaceAll("[a-zA-Z]", "");
        holder.tv2.setText("v" + ver);
        holder.tv3.setText(info.ResSize > 1024 ? String.valueOf(info.ResSize / 1024) + "M" : info.ResSize + "KB");
        // Hidden by default; only a key list of exactly three entries shows it.
        holder.tv6.setVisibility(View.GONE);
        String tag;
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());
        // Spaces are removed before splitting on commas, so "a, b, c" yields a, b and c.
        String key = info.Keys.replace(" ", "");
        List<String> list = Arrays.asList(key.split(","));
        // Each pass rewrites tv4 and tv5 with the first two keys; with three keys tv6 ends up
        // showing the last one, c in the example.
        for (int d = 0; d < list.size(); d++) {
            tag = list.get(d);
            holder.tv4.setText(list.get(0));
            holder.tv5.setText(list.size() > 1 ? list.get(1) : "");
            if (list.size() == 3) {
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv6.setText(tag);
            }

        }
        return convertView;
    }

    class ViewHolder {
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
