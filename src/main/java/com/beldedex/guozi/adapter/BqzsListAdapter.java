/*
 * Binds a list of entries to item_app_list rows showing a name, a version reduced to digits and
 * symbols, a size, up to three tags and an icon. The row button only toggles a per-position flag
 * between the downloading and download labels; no download is started here. Flags live in a
 * SparseBooleanArray keyed by position, so if the list changes they stay with the position, not
 * the entry.
 */
package com.beldedex.guozi.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.guozi.MyApp;
import com.beldedex.guozi.R;
import com.beldedex.guozi.bean.BqzsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BqzsListAdapter extends BaseAdapter {
    /**
     * Maps position to its toggled flag; positions never clicked read as false.
     */
    private final SparseBooleanArray downLoadingStates = new SparseBooleanArray();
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

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if(convertView ==null){
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list,null);
            viewHolder = new ViewHolder();
            viewHolder.im = (ImageView)convertView.findViewById(R.id.iv);
            viewHolder.tv1 = (TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.tv2 = (TextView)convertView.findViewById(R.id.tv_banben);
            viewHolder.tv3 = (TextView)convertView.findViewById(R.id.tv_size);
            viewHolder.tv4 = (TextView)convertView.findViewById(R.id.biaoqian1);
            viewHolder.tv5 = (TextView)convertView.findViewById(R.id.biaoqian2);
            viewHolder.tv6 = (TextView)convertView.findViewById(R.id.biaoqian3);
            viewHolder.button = (Button)convertView.findViewById(R.id.button);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        info = datas.get(i);
        final ViewHolder clickHolder = viewHolder;
        final int position = i;
        // Set on every bind because rows are recycled; otherwise a reused button would show
        // another position's label.
        viewHolder.button.setText(downLoadingStates.get(position) ? "下载中" : "下载");
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured position decides which flag flips, and setOnClickListener replaces
                // the listener from the view's earlier bind.
                boolean downLoading = !downLoadingStates.get(position);
                downLoadingStates.put(position, downLoading);
                if(downLoading) {
                    clickHolder.button.setText("下载中");
                }else{
                    clickHolder.button.setText("下载");
                }
            }
        });
        viewHolder.tv1.setText(info.resName);
        String NameVer =info.ResVer;
        // Removes runs of CJK ideographs, then ASCII letters, keeping digits, dots and other
        // symbols, e.g. "V1.2.3beta" becomes "1.2.3" and shows as v1.2.3.
        String b = NameVer.replaceAll("[\u4e00-\u9fa5]+", "");
        String c = b.replaceAll("[a-zA-Z]", "");
            viewHolder.tv2.setText("v"+c);

            // Always divides by 1024 with an M suffix and truncates, so values under 1024 show as
            // 0M.
            viewHolder.tv3.setText(String.valueOf(info.ResSize/1024)+"M");


        ImageLoader.getInstance().displayImage(info.Img,viewHolder.im, MyApp.MyDisplayImageOptions());
        // Tags come from a comma-separated string with all spaces removed, e.g. "a, b, c" gives
        // [a, b, c]; an empty string still yields one empty tag.
        List<String> list= Arrays.asList(info.Keys.replace(" ","").split(","));
        // Each pass sets the same values; tv6 is shown only when there are exactly three tags, so
        // a fourth or later tag is never displayed.
        for (int d = 0;d<list.size();d++){
            viewHolder.tv4.setText(list.get(0));
            viewHolder.tv5.setText(list.size() > 1 ? list.get(1) : "");
            if (list.size() == 3){
                String lastTag = list.get(2);
                viewHolder.tv6.setVisibility(View.VISIBLE);
                viewHolder.tv6.setText(lastTag);
            } else {
                viewHolder.tv6.setVisibility(View.GONE);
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
