/*
 * Binds BqzsBean.Bqzs rows into the shared app-list layout, showing the name, a cleaned version,
 * the size, the icon and up to three tags from a comma-separated Keys string. The button only
 * toggles the row's item in an in-memory set and switches its label between 下载 and 下载中. getView
 * reads that set on every bind, so recycled views show the right label.
 */
package com.beldedex.stst.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.stst.MyApp;
import com.beldedex.stst.R;
import com.beldedex.stst.bean.BqzsBean;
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
     * Items currently marked; membership uses Bqzs equals and hashCode, and the set lives only as
     * long as this adapter.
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
    public View getView(int i, View con, ViewGroup parent) {
        ViewHolder holder;
        if (con == null) {
            con = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder = new ViewHolder();
            holder.im = (ImageView) con.findViewById(R.id.iv);
            holder.tv1 = (TextView) con.findViewById(R.id.tv_name);
            holder.tv2 = (TextView) con.findViewById(R.id.tv_banben);
            holder.tv3 = (TextView) con.findViewById(R.id.tv_size);
            holder.tv4 = (TextView) con.findViewById(R.id.biaoqian1);
            holder.tv5 = (TextView) con.findViewById(R.id.biaoqian2);

            holder.tv6 = (TextView) con.findViewById(R.id.biaoqian3);

            holder.button = (Button) con.findViewById(R.id.button);
            con.setTag(holder);
        } else {

            holder = (ViewHolder) con.getTag();
        }

        info = datas.get(i);
        final BqzsBean.Bqzs item = info;
        // The label comes from the set, not from the recycled view, so a reused row never keeps
        // another item's state.
        holder.button.setText(downloading.contains(item) ? "下载中" : "下载");

        final ViewHolder holder1 = holder;
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // add returns false when the item is already present, so a second click removes it
                // and resets the label.
                if (downloading.add(item)) {
                    holder1.button.setText("下载中");
                } else {
                    downloading.remove(item);
                    holder1.button.setText("下载");
                }
            }
        });
        holder.tv1.setText(info.resName);

        String mao = info.ResVer;
        // Strips runs of CJK characters, then ASCII letters, e.g. Ver2.0.1测试 becomes 2.0.1 and
        // shows as v2.0.1.
        String maoresult = mao.replaceAll("[\\u4e00-\\u9fa5]+", "").replaceAll("[a-zA-Z]", "");


        holder.tv2.setText("v" + maoresult);
        holder.tv3.setText(info.ResSize > 1024 ? String.valueOf(info.ResSize / 1024) + "M" : info.ResSize + "KB");
        // Hidden on every bind and shown again below only when there are exactly three keys.
        holder.tv6.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());

        // Spaces removed, then split on commas: "a, b, c" gives tv4=a, tv5=b and tv6 shows c. An
        // empty Keys still yields one empty key, so tv4 is blank, and four or more keys leave tv6
        // hidden.
        List<String> keys = Arrays.asList(info.Keys.replace(" ", "").split(","));


        for (int d = 0; d < keys.size(); d++) {
            String Keys = keys.get(d);
            holder.tv4.setText(keys.get(0));
            holder.tv5.setText(keys.size() > 1 ? keys.get(1) : "");
            if (keys.size() == 3) {
                String Key = keys.get(2);
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv6.setText(Key);
            }

        }
        return con;
    }

    class ViewHolder {
        ImageView im;
        TextView tv1, tv2, tv3 , tv4, tv5, tv6 ;
        Button button;

    }


}
