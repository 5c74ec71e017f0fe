/*
 * Binds BqzsBean.Bqzs rows to item_app_list views, showing a name, a cleaned version string, a
 * size, an icon and up to three tags split from the Keys string. The button only toggles its own
 * text between 下载 and 下载中, and no download is started here. That toggle state lives in
 * downloadingRows by position, so getView can restore it when a view is recycled for another row.
 */
package com.beldedex.ottt.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.ottt.MyApp;
import com.beldedex.ottt.R;
import com.beldedex.ottt.bean.BqzsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BqzsListAdapter extends BaseAdapter {
    BqzsBean.Bqzs info;
    ArrayList<BqzsBean.Bqzs> datas;
    /**
     * Per-position toggle state; get returns false for a position never clicked, so every row
     * starts as 下载.
     */
    private final SparseBooleanArray downloadingRows = new SparseBooleanArray();

    public BqzsListAdapter(ArrayList<BqzsBean.Bqzs> datas) {
        this.datas = datas;
    }

    public ArrayList<BqzsBean.Bqzs> getDatas() {
        return datas;
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int i) {
        return datas.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView==null){
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder=new ViewHolder();
            holder.im=(ImageView)convertView.findViewById(R.id.iv);
            holder.tv1=(TextView)convertView.findViewById(R.id.tv_name);
            holder.tv2=(TextView)convertView.findViewById(R.id.tv_banben);
            holder.tv3=(TextView)convertView.findViewById(R.id.tv_size);
            holder.tv4=(TextView)convertView.findViewById(R.id.biaoqian1);
            holder.tv5=(TextView)convertView.findViewById(R.id.biaoqian2);
            holder.tv6=(TextView)convertView.findViewById(R.id.biaoqian3);
            holder.button=(Button)convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }


        info=datas.get(position);
        // The button text is recomputed from the map on each bind, so a recycled view does not
        // keep another row's label.
        holder.button.setText(downloadingRows.get(position) ? "下载中" : "下载");
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the first click on row 3 reads false and stores true (下载中); the next
                // click reads true and stores false (下载).
                boolean downloading = !downloadingRows.get(position);
                downloadingRows.put(position, downloading);
                if (downloading){
                    holder.button.setText("下载中");
                }else {
                    holder.button.setText("下载");
                }
            }
        });

        holder.tv1.setText(info.resName);
        // The first pattern removes runs in the 4E00 to 9FA5 character range and the second
        // removes each ASCII letter, e.g. V1.2.3beta becomes 1.2.3 and shows as v1.2.3.
        String banben = info.ResVer.replaceAll("[\u4e00-\u9fa5]+", "");//去除汉字
        banben=banben.replaceAll("[a-zA-Z]","");//去除字母
        holder.tv2.setText("v"+banben);
        // ResSize counts KB; above 1024 it shows whole MB, as the other lists do.
        holder.tv3.setText(info.ResSize>1024 ? String.valueOf(info.ResSize/1024)+"M" : info.ResSize+"KB");

        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());
        // Keys is a comma-separated string with spaces removed, e.g. "a, b" becomes [a, b]; with
        // fewer than two keys the second label is left empty.
        List<String> biaoqian =Arrays.asList(info.Keys.replace(" ","").split(","));
        // tv6 is hidden on every bind before the loop, so a recycled view drops its third label
        // unless this row has exactly three keys.
        holder.tv6.setVisibility(View.GONE);
        // An empty Keys string splits into one empty entry, so the loop runs once and the first
        // label becomes empty.
        for (int i=0;i<biaoqian.size();i++){
            holder.tv4.setText(biaoqian.get(0));
            holder.tv5.setText(biaoqian.size() > 1 ? biaoqian.get(1) : "");

            // The third label is shown only for exactly three keys; it is hidden otherwise.
            if (biaoqian.size()==3){
                String tag0 = biaoqian.get(2);
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv6.setText(tag0);


            }
        }

        return convertView;
    }
    class ViewHolder {
        ImageView im;
        TextView tv1,tv2,tv3,tv4,tv5,tv6;
        Button button;
    }
}
