/*
 * Binds BqzsBean.Bqzs items into item_app_list rows showing name, cleaned version, size, up to
 * three tags and an image. The row button only toggles a label: its position is added to or
 * removed from downLoadingPositions, and getView restores the label from that set whenever a row
 * is redrawn.
 */
package com.beldedex.kuxiong.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.kuxiong.MyApp;
import com.beldedex.kuxiong.R;
import com.beldedex.kuxiong.bean.BqzsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BqzsListAdapter extends BaseAdapter {
    /**
     * Positions whose button reads 下载中; keyed by list position, not by item.
     */
    private final Set<Integer> downLoadingPositions = new HashSet<>();
    BqzsBean.Bqzs info;

    ArrayList<BqzsBean.Bqzs> datas;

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
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView=View.inflate(parent.getContext(), R.layout.item_app_list,null);
            holder = new ViewHolder();
            holder.im = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv2=(TextView) convertView.findViewById(R.id.tv_banben);
            holder.tv3=(TextView) convertView.findViewById(R.id.tv_size);
            holder.tv4=(TextView) convertView.findViewById(R.id.biaoqian1);
            holder.tv5=(TextView) convertView.findViewById(R.id.biaoqian2);
            holder.tv6=(TextView) convertView.findViewById(R.id.biaoqian3);
            holder.button=(Button)convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        info=datas.get(position);
        final ViewHolder holder1=holder;
        final int pos = position;
        // Recycled rows keep their old label, so it is set from the set on every bind.
        holder.button.setText(downLoadingPositions.contains(pos) ? "下载中" : "下载");
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!downLoadingPositions.contains(pos)) {
                    holder1.button.setText("下载中");
                } else {
                    holder1.button.setText("下载");

                }
                // remove returns false when the position was absent, and then it is added, so each
                // click flips membership.
                if (!downLoadingPositions.remove(pos)) downLoadingPositions.add(pos);
            }
        });
        holder.tv1.setText(info.resName);
        String banben = info.ResVer;
        //去掉汉字和字母，只留下版本号
        String regEx = "[\u4e00-\u9fa5]+";
        String banben1 = banben.replaceAll(regEx, "");
        String a = "[a-zA-Z]";
        final String banben2 = banben1.replaceAll(a, "");
        holder.tv2.setText("v"+banben2);

        // Above 1024 the size is divided by 1024 and shown with M, otherwise the raw value is
        // shown with KB.
        holder.tv3.setText(info.ResSize > 1024 ? String.valueOf(info.ResSize / 1024) + "M" : info.ResSize + "KB");
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());

        // Spaces are removed before splitting on commas, so "a, b,c" yields a, b and c.
        List<String> list= Arrays.asList(info.Keys.replace(" ","").split(","));
        // Every pass writes the same values: the first tag in tv4, the second or an empty string
        // in tv5, and tv6 shown only when there are exactly three tags.
        for (int d=0;d<list.size();d++){
            holder.tv4.setText(list.get(0));
            holder.tv5.setText(list.size() > 1 ? list.get(1) : "");
            if (list.size()==3){
                String tag1=list.get(2);
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv6.setText(tag1);
            } else {
                holder.tv6.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
