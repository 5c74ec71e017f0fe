/*
 * Feeds a ListView with search-result beans in two row layouts. Position 0 gets a detailed row
 * built from the first bean, with name, version, size, tags and an image loaded by ImageLoader;
 * every other position gets a one-line row showing only the name. getViewTypeCount and
 * getItemViewType make the ListView recycle each layout only into rows of its own type, so getView
 * can rely on the holder stored in a recycled view's tag. The two holder fields are overwritten on
 * every getView call and carry nothing between calls.
 */
package com.beldedex.duobao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.duobao.MyApp;
import com.beldedex.duobao.R;
import com.beldedex.duobao.bean.SousuosBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SssListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the count and rows follow changes the caller makes to this
     * list.
     */
    private final ArrayList<SousuosBean.Bean> beanss;
    ViewHolder1 holder1;
    ViewHolder2 holder2;

    public SssListAdapter(ArrayList<SousuosBean.Bean> beanss) {
        this.beanss = beanss;
    }

    @Override
    public int getCount() {
        return beanss.size();
    }

    @Override
    public Object getItem(int i) {
        return beanss.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    //条目类型数量增加为两种
    @Override
    public int getViewTypeCount() {
        // Must stay above the highest type getItemViewType returns (here 1), since the ListView
        // keeps one recycle pool per type.
        return 2;
    }
    //然后判断position来给不同的条目类型编号
    @Override
    public int getItemViewType(int position) {
        // For five beans, position 0 is type 0 and positions 1 to 4 are type 1.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (getItemViewType(i) == 0) {//第一个应用
            // This fresh holder is kept only when a view is inflated; a recycled view swaps in the
            // holder from its tag.
            holder1 = new ViewHolder1();
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
                holder1.button = (Button) convertView.findViewById(R.id.button);
                holder1.im = (ImageView) convertView.findViewById(R.id.iv);
                holder1.tv1 = (TextView) convertView.findViewById(R.id.tv_name);
                holder1.tv2 = (TextView) convertView.findViewById(R.id.tv_banben);
                holder1.tv3 = (TextView) convertView.findViewById(R.id.tv_size);
                holder1.tv4 = (TextView) convertView.findViewById(R.id.biaoqian1);
                holder1.tv5 = (TextView) convertView.findViewById(R.id.biaoqian2);
                holder1.tv6 = (TextView) convertView.findViewById(R.id.biaoqian3);
                convertView.setTag(holder1);
            }else {
                holder1 = (ViewHolder1) convertView.getTag();
            }
        }else {
            holder2 = new ViewHolder2();//其他应用
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.sousuo_layout, null);
                holder2.tv = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(holder2);
            }else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
        }
        // Only the type 1 branch reads bean; the first row reads index 0 directly, which is the
        // same bean at position 0.
        SousuosBean.Bean bean = beanss.get(i);
        if (getItemViewType(i) == 0) {
            holder1.tv1.setText(beanss.get(0).resName);
            // Strips CJK ideographs and ASCII letters, then adds a "v", so "V2.0版" becomes "v2.0";
            // a null ResVer throws.
            String version = beanss.get(0).ResVer.replaceAll("[\u4e00-\u9fa5]+", "").replaceAll("[a-zA-Z]", "");
            holder1.tv2.setText("v"+version);
            // Integer division truncates: 2560 shows as "2M", while values up to 1024 stay in KB,
            // so 1024 shows as "1024KB".
            if (beanss.get(0).ResSize>1024) {
                holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize/1024)+"M");

            }else {
                holder1.tv3.setText(String.valueOf(beanss.get(0).ResSize)+"KB");
            }
            // Reads KeyList entry 0, and entry 1 when present, on every pass; an empty
            // KeyList leaves the tag texts as they were.
            for (int i1 = 0; i1 < beanss.get(0).KeyList.size(); i1++) {

                holder1.tv4.setText(beanss.get(0).KeyList.get(0));
                if (beanss.get(0).KeyList.size() > 1) {
                    holder1.tv5.setText(beanss.get(0).KeyList.get(1));
                }
            }
            // The image loads asynchronously into the row's ImageView, using the app's shared
            // display options.
            ImageLoader.getInstance().displayImage(beanss.get(0).Img,holder1.im, MyApp.MyDisplayImageOptions());
        }else {
            holder2.tv.setText(bean.resName);
        }

        return convertView;
    }

    /**
     * Views of the first-row layout, looked up once per inflated view and then reused from its
     * tag.
     */
    class ViewHolder1{
        Button button;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        ImageView im;
    }

    class ViewHolder2{
        TextView tv;
    }
}
