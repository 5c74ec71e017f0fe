/*
 * Shows full-size images from the URL list in the launching intent, one image per page of a
 * ViewPager built in code, opening at the intent's current position (0 by default).
 */
package com.beldedex.ottt;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldedex.ottt.bean.Keys;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A game's screenshots at full size, one a page, starting at the one tapped.
 */
public class BigPictureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must be in the intent, since the adapter reads it for the page count and for
        // every page's URL.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(Keys.URLS);
        ViewPager pager = new ViewPager(this);
        // An id lets the pager save and restore its current page when the activity is recreated.
        pager.setId(R.id.viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so a view matches only its own page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                container.addView(imageView);
                // The image loads asynchronously into the new view, with the placeholder from
                // MyDisplayImageOptions until then.
                ImageLoader.getInstance().displayImage(urls.get(position), imageView, MyApp.MyDisplayImageOptions());
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This runs after setAdapter so there are pages to move to: a position of 2 in a list of 5
        // URLs opens the third image.
        pager.setCurrentItem(getIntent().getIntExtra(Keys.CURRENT_POSITION, 0));
        setContentView(pager);
    }
}
