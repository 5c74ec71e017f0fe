/*
 * Binds a list of hot-game beans to grid cells, one cell per bean in list order, showing each
 * bean's resName and its icon loaded from its Img URL.
 */
package com.beldedex.ottt.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedex.ottt.MyApp;
import com.beldedex.ottt.R;
import com.beldedex.ottt.bean.RqfxbBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The hot games grid of the search screen: each game's icon and name.
 */
public class GridViewAdapter extends BaseAdapter {

    private final ArrayList<RqfxbBean.RqBean> datas;

    public GridViewAdapter(ArrayList<RqfxbBean.RqBean> datas) {
        // The list is kept as given, so changes the caller makes to it show after the grid is
        // notified.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new cell inflates item_grid; a recycled cell is reused as it is.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_grid, null);
        }
        RqfxbBean.RqBean info = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.resName);
        // The name and the image are both set on every call, so a recycled cell shows this game
        // and not the one it showed before.
        ImageLoader.getInstance().displayImage(info.Img, (ImageView) convertView.findViewById(R.id.iv), MyApp.MyDisplayImageOptions());
        return convertView;
    }
}
