/*
 * Binds BqzsBean.Bqzs items to item_app_list rows, showing the name, a version reduced to
 * non-letter characters, a size in M, an icon and up to three comma-separated keys. The button
 * toggles the item in the downloading set and flips its label between "下载" and "下载中"; the click
 * does nothing else. Because the set belongs to the adapter, getView re-derives each label from
 * it, so a recycled view shows the state of the item it now holds.
 */
package com.beldedex.duobao.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.duobao.MyApp;
import com.beldedex.duobao.R;
import com.beldedex.duobao.bean.BqzsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BqzsListAdapter extends BaseAdapter {
    ArrayList<BqzsBean.Bqzs> datas;
    /**
     * Membership is decided by Bqzs's equals and hashCode, and an entry stays until its button is
     * clicked again.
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
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (view == null) {

            view = View.inflate(viewGroup.getContext(), R.layout.item_app_list, null);
            holder = new ViewHolder();
            holder.im = (ImageView) view.findViewById(R.id.iv);
            holder.tv1 = (TextView) view.findViewById(R.id.tv_name);
            holder.tv2 = (TextView) view.findViewById(R.id.tv_banben);
            holder.tv3 = (TextView) view.findViewById(R.id.tv_size);
            holder.tv4 = (TextView) view.findViewById(R.id.biaoqian1);
            holder.tv5 = (TextView) view.findViewById(R.id.biaoqian2);
            holder.tv6 = (TextView) view.findViewById(R.id.biaoqian3);
            holder.button = (Button) view.findViewById(R.id.button);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        info = datas.get(position);
        // A final copy is needed for the listener: the info field is overwritten by every later
        // getView call, so the click would otherwise act on whichever item was bound last.
        final BqzsBean.Bqzs item = info;
        holder.button.setText(downloading.contains(item) ? "下载中" : "下载");
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!downloading.contains(item)) {
                    downloading.add(item);
                    holder.button.setText("下载中");
                } else {
                    downloading.remove(item);
                    holder.button.setText("下载");
                }
            }
        });
        //赋值
        holder.tv1.setText(info.resName);
        String num = info.ResVer;
        // Removes runs of CJK ideographs and then Latin letters; for example "2.1版beta" becomes
        // "2.1" and is shown as "v2.1".
        String num2 = num.replaceAll("[\u4e00-\u9fa5]+", "").replaceAll("[a-zA-Z]", "");;
        holder.tv2.setText("v" + num2);
        // Always uses the M unit, whereas the other two adapters fall back to KB for sizes of 1024
        // or less.
        holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());
        // Spaces are stripped before splitting, so "a, b,c" yields [a, b, c]. An empty Keys string
        // yields one empty key, which clears the first label and hides the other two.
        List<String> list = Arrays.asList(info.Keys.replace(" ", "").split(","));
        // Each pass does the same work: tv5 shows for two or more keys and tv6 only for exactly
        // three, so a fourth key hides tv6.
        for (int d = 0; d < list.size(); d++) {
            holder.tv4.setText(list.get(0));
            if (list.size() > 1) {
                holder.tv5.setVisibility(View.VISIBLE);
                holder.tv5.setText(list.get(1));
            } else {
                holder.tv5.setVisibility(View.GONE);
            }
            if (list.size() == 3) {
                String tag = list.get(2);
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv6.setText(tag);
            } else {
                holder.tv6.setVisibility(View.GONE);
            }
        }
        return view;
    }
    class ViewHolder {
        Button button;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        ImageView im;
    }
}
