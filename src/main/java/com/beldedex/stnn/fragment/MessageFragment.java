/*
 * Home screen that hosts three list fragments in a tabbed ViewPager, with a search field, a
 * download manager button and a QR scan button above them. initView builds the pager and finds the
 * header views, and initData, not initListener, attaches their click handlers. Scanning follows a
 * fixed order. A click checks camera permission on newer SDK levels, and
 * onRequestPermissionsResult launches CaptureActivity once permission is granted. onActivityResult
 * then turns the scanned text into a URI opened by a browsable view intent.
 */
package com.beldedex.stnn.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldedex.stnn.MainAdapter;
import com.beldedex.stnn.MyApp;
import com.beldedex.stnn.PagerSlidingTabStrip;
import com.beldedex.stnn.R;
import com.beldedex.stnn.SouSuoActivity;
import com.beldedex.stnn.simple.activity.DownloadManagerActivity;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MessageFragment extends BaseFragments {
    PagerSlidingTabStrip tabs;
    /**
     * Request code for the scan activity; onActivityResult acts only on results carrying it.
     */
    private static final int REQ_CODE = 1028;
    ViewPager viewPager;
    /**
     * Request code for the camera permission request, matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_OK = 2;

    ImageView iv_down;
    ImageView iv;
    String result;
    EditText editText;
    @Override
    public Object getContentView() {
        return R.layout.fragment_message;
    }

    @Override
    public CharSequence getTitle() {
        return "首页";
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findView(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findView(R.id.tabs);
        ArrayList<BaseFragments> fragments = new ArrayList<BaseFragments>();
        fragments.add(new BTFragments());
        fragments.add(new JSFragments());
        fragments.add(new KPFragments());
        System.out.println(fragments.size());
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new MainAdapter(getChildFragmentManager(), fragments));
        // With three pages, a limit of 3 - 1 = 2 keeps every page alive, so none is torn down when
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabs.setViewPager(viewPager);
        // 设置选项卡的背景
        tabs.setTabBackground(0x33CC00, 0);
        // 设置文字的颜色
        tabs.setTabTextColor( getResources().getColor(R.color.orange), Color.GRAY);
        // 设置指示标的颜色
        tabs.setIndicatorColor(getResources().getColor(R.color.orange));
        // 设置底部线的颜色
        tabs.setUnderlineColor( getResources().getColor(R.color.orange));
        // 设置分割线的颜色
        tabs.setDividerColor(Color.WHITE);
        // 设置底部线的高度
        tabs.setUnderlineHeight(2);
        // 设置底部线的颜色
        tabs.setUnderlineColor(Color.WHITE);
        // 设置文字大小
        tabs.setTextSize(45);

        // The download and scan icons and the search field get their click handlers in initData.
        iv_down = (ImageView) findView(R.id.iv_down);
        iv = (ImageView) findView(R.id.saomiao);

        editText = (EditText) findView(R.id.et);

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限申请OK
        if (requestCode == CAMERA_OK && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                customScan();
            }
        }
    }

    /**
     * 跳转到扫描界面进行扫描
     */
    private void customScan() {
        // startActivityForResult on the fragment routes the scan result back to this fragment's
        // onActivityResult.
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(intent, REQ_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanned string is parsed as a URI as-is and handed to any activity that can view it;
        // NEW_TASK starts that activity in its own task.
        if (requestCode == REQ_CODE && data != null) {
            result = data.getStringExtra("qrcode_result");
            if (result == null) {
                return;
            }
            String url = result ;

            // 构建Intent
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 启动Intent
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app opens this text as a link, so nothing is opened.
            }
        }
    }


    @Override
    public void initData() {
        // No network request is made here, so the content view is shown at once.
        stateLayout.showContentView();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runtime permission check runs from SDK level 23 on; lower levels go
                // straight to scanning.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission( MyApp.getContext() , Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                    }
                    else {
                        customScan();
                    }
                }
                else {
                    customScan();
                }
            }
        });
        iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button that opens
        // SouSuoActivity.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApp.getApplication(), SouSuoActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * No request is sent from this fragment, so there is no reply to handle.
     */
    @Override
    public void onRequestFinish(String json) {
    }
}
