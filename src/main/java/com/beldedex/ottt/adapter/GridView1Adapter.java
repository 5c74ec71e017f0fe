package com.beldedex.ottt.adapter;

import android.widget.ArrayAdapter;

import com.beldedex.ottt.MyApp;

import java.util.List;

/**
 * A grid of category names; each item is the name itself.
 */
public class GridView1Adapter extends ArrayAdapter<String> {

    public GridView1Adapter(List<String> names) {
        super(MyApp.getContext(), android.R.layout.simple_list_item_1, names);
    }
}
