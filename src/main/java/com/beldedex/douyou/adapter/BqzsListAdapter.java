/*
 * Binds entries to rows that show a name, version, size, key labels and an icon, with a button
 * that only toggles its own label per position. The version text is the ResVer value with CJK runs
 * and Latin letters removed. Keys come as one comma-separated string and fill up to three labels.
 */
package com.beldedex.douyou.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.douyou.MyApp;
import com.beldedex.douyou.R;
import com.beldedex.douyou.bean.BqzsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BqzsListAdapter extends BaseAdapter {

    /**
     * Positions whose button currently shows the downloading label; it is keyed by position, so it
     * carries over to whatever row later fills that position.
     */
    private final Set<Integer> downloadingPositions = new HashSet<>();
    BqzsBean.Bqzs info;
    ArrayList<BqzsBean.Bqzs> datas;

    public BqzsListAdapter(ArrayList<BqzsBean.Bqzs> datas) {
        super();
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
        ViewHolder holder;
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
        info = datas.get(position);
        // add returns false if the position is already present: the first click on position 3 adds
        // it and shows the downloading label, and the second click removes it and shows the
        // download label again.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadingPositions.add(position)) {
                    holder.button.setText("下载中");
                } else {
                    downloadingPositions.remove(position);
                    holder.button.setText("下载");
                }
            }
        });
        holder.tv1.setText(info.resName);
        // Removes CJK runs, then every Latin letter; for example "V2.1beta" becomes "v2.1".
        holder.tv2.setText("v" + info.ResVer.replaceAll("[\\u4e00-\\u9fa5]+", "").replaceAll("[a-zA-Z]", ""));
        // The size is always divided by 1024 with integer division, so 500 shows "0M".
        holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");

        ImageLoader.getInstance().displayImage(info.Img, holder.im,
                MyApp.MyDisplayImageOptions());

        // Spaces are removed before the split, so "rpg, puzzle" gives ["rpg","puzzle"]; an empty
        // Keys string gives one empty key.
        List<String> list = Arrays.asList(info.Keys.replace(" ", "").split(","));
        // The assignments don't depend on i, so each pass writes the same values; the third label
        // shows only when there are exactly three keys.
        for (int i = 0; i < list.size(); i++) {
            holder.tv4.setText(list.get(0));
            holder.tv5.setText(list.size() > 1 ? list.get(1) : "");

            if (list.size() == 3) {
                String tag3 = list.get(2);
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv6.setText(tag3);
            } else {
                holder.tv6.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    class ViewHolder {
        Button button;
        ImageView im;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
    }

}
