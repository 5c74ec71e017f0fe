package com.beldedex.ottt;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * The application: gives every screen the application context, and sets up xUtils 3 and the image
 * loader, which screens other than MainActivity use too.
 */
public class MyApp extends Application {

    private static MyApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Application getApplication() {
        return app;
    }

    public static Context getContext() {
        return app;
    }

    /**
     * Icons and screenshots are kept in memory and on disk; the launcher icon stands in until they
     * load or when they fail.
     */
    public static DisplayImageOptions MyDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launch)
                .showImageOnFail(R.drawable.ic_launch)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
