/*
 * Binds BqzsBean.Bqzs items to item_app_list rows with name, a digits-only version, size, up to
 * three tags and an icon. The row button only toggles a label. The first click adds the item to
 * the in-memory downloading set and shows 下载中, a second click removes it and shows 下载. getView
 * reads that set, so a recycled row shows the label of its current item.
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
import com.beldedex.ttsf.bean.BqzsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用列表适配器
 */
public class BqzsListAdapter extends BaseAdapter {


    ArrayList<BqzsBean.Bqzs> datas;
    /**
     * Membership uses the equals and hashCode of Bqzs, and the set is kept only in memory for as
     * long as the adapter lives.
     */
    private final Set<BqzsBean.Bqzs> downloading = new HashSet<>();

    BqzsBean.Bqzs info;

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
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder = new ViewHolder();
            holder.im = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv1 = (TextView)convertView.findViewById(R.id.tv_name);
            holder.tv2 = (TextView)convertView.findViewById(R.id.tv_banben);
            holder.tv3 = (TextView)convertView.findViewById(R.id.tv_size);
            holder.tv4 = (TextView)convertView.findViewById(R.id.biaoqian1);
            holder.tv5 = (TextView)convertView.findViewById(R.id.biaoqian2);
            holder.tv6 = (TextView)convertView.findViewById(R.id.biaoqian3);
            holder.button = (Button) convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        info = datas.get(position);
        final BqzsBean.Bqzs item = info;
        // The label comes from the set rather than from the view, which keeps recycled rows
        // correct.
        holder.button.setText(downloading.contains(item) ? "下载中" : "下载");
        final ViewHolder holder1 = holder;
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // add returns false when the item is already present, so a second click falls
                // through to removal.
                if (downloading.add(item)) {
                    holder1.button.setText("下载中");

                } else {
                    downloading.remove(item);
                    holder1.button.setText("下载");
                }
            }
        });
        holder.tv1.setText(info.resName);

        // Removes runs of CJK characters in the range U+4E00 to U+9FA5, then ASCII letters. For
        // example, "版本1.2.3beta" becomes "1.2.3" and the label reads "v1.2.3".
        String b = info.ResVer.replaceAll("[\u4e00-\u9fa5]+", "").replaceAll("[a-zA-Z]", "");

        holder.tv2.setText("v"+b);
        // Sizes up to 1024 show in KB, larger ones in whole MB.
        holder.tv3.setText(info.ResSize > 1024 ? String.valueOf(info.ResSize / 1024) + "M" : info.ResSize + "KB");
        holder.tv6.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());

        // Spaces are removed before splitting, e.g. "a, b,c" gives [a, b, c]; fewer than two tags
        // leave the second label empty.
        List<String> list = Arrays.asList(info.Keys.replace(" ", "").split(","));
        // The body does not depend on d. An empty Keys string splits into one empty element, so
        // the loop still runs once and sets tv4 to empty text.
        for(int d=0;d<list.size();d++){
            holder.tv4.setText(list.get(0));
            holder.tv5.setText(list.size() > 1 ? list.get(1) : "");
            // tv6 is shown only for exactly three tags; it is hidden above for every other row.
            if (list.size() == 3){
                String tag1 = list.get(2);
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv6.setText(tag1);
            }

        }
        return convertView;
    }

    class ViewHolder {
        ImageView im;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        Button button;
    }
}
