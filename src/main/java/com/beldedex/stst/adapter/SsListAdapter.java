/*
 * Binds SousuoBean.Bean search results into the shared app-list layout: the name, a version with
 * CJK characters and letters removed, the size in KB or M, the first two KeyList tags and the
 * icon. The button and tv6 are looked up but left as inflated.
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
import com.beldedex.stst.bean.SousuoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SsListAdapter extends BaseAdapter {

    private final ArrayList<SousuoBean.Bean> beans;


    public SsListAdapter(ArrayList<SousuoBean.Bean> beans) {
        this.beans = beans;
    }


    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int i) {
        return beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View con, ViewGroup parent) {


        // A fresh ViewHolder1 is made on every call, but on a recycled view it is replaced by the
        // cached one from the tag.
        holder1 = new ViewHolder1();

        if (con == null) {


            con = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder1.button = (Button) con.findViewById(R.id.button);
            holder1.im = (ImageView) con.findViewById(R.id.iv);
            holder1.tv1 = (TextView) con.findViewById(R.id.tv_name);
            holder1.tv2 = (TextView) con.findViewById(R.id.tv_banben);
            holder1.tv3 = (TextView) con.findViewById(R.id.tv_size);
            holder1.tv4 = (TextView) con.findViewById(R.id.biaoqian1);
            holder1.tv5 = (TextView) con.findViewById(R.id.biaoqian2);

            holder1.tv6 = (TextView) con.findViewById(R.id.biaoqian3);

            con.setTag(holder1);
        } else {

            holder1 = (ViewHolder1) con.getTag();
        }

        SousuoBean.Bean bean = beans.get(i);


        holder1.tv1.setText(bean.resName);
        String mao = beans.get(i).ResVer;

        // Same cleanup as in the other adapters: Ver3.1正式版 becomes v3.1.
        String maoresult = mao.replaceAll("[\\u4e00-\\u9fa5]+", "").replaceAll("[a-zA-Z]", "");
        holder1.tv2.setText("v" + maoresult);
        // 1024 and below stay in KB; 3072 shows as 3M.
        if(beans.get(i).ResSize > 1024){
            holder1.tv3.setText(String.valueOf(beans.get(i).ResSize / 1024) + "M");
        }else {
            holder1.tv3.setText(String.valueOf(beans.get(i).ResSize) + "KB");

        }

        // Cleared first so a recycled row with no keys shows no old tags; each loop pass writes
        // the same first two keys.
        holder1.tv4.setText("");
        holder1.tv5.setText("");
        for (int d = 0; d < beans.get(i).KeyList.size(); d++) {
            holder1.tv4.setText(beans.get(i).KeyList.get(0));
            holder1.tv5.setText(beans.get(i).KeyList.size() > 1 ? beans.get(i).KeyList.get(1) : "");
        }
        ImageLoader.getInstance().displayImage(beans.get(i).Img, holder1.im, MyApp.MyDisplayImageOptions());
        return con;
    }

    class ViewHolder1 {
        Button button;
        ImageView im;
        TextView tv1, tv2, tv3, tv4, tv5, tv6;


    }


    /**
     * A field, not a local, so it holds whichever holder getView handled last.
     */
    ViewHolder1 holder1;
}
