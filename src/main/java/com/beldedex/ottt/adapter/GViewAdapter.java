package com.beldedex.ottt.adapter;

import java.util.List;

/**
 * The same grid of category names as GridView1Adapter, for another group of categories.
 */
public class GViewAdapter extends GridView1Adapter {

    public GViewAdapter(List<String> names) {
        super(names);
    }
}
