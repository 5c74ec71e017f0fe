/*
 * Builds the home screen: a ViewPager holding three list fragments under a tab strip, plus a scan
 * button, a downloads button and a search field. initView creates the pages and styles the tabs,
 * and initData wires the three click handlers. The scan path may first ask for the camera
 * permission in onRequestPermissionsResult, then starts CaptureActivity, and onActivityResult
 * opens the scanned text as a browsable link.
 */
package com.beldedex.kuaikuai.fragment;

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

import com.beldedex.kuaikuai.MainAdapter;
import com.beldedex.kuaikuai.MyApp;
import com.beldedex.kuaikuai.PagerSlidingTabStrip;
import com.beldedex.kuaikuai.R;
import com.beldedex.kuaikuai.SouSuoActivity;
import com.beldedex.kuaikuai.simple.activity.DownloadManagerActivity;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MessageFragment extends BaseFragments {


    PagerSlidingTabStrip tabs;// 引用PagerSlidingTabStrip
    ViewPager viewPager;
    ImageView iv, iv_down;
    EditText editText;
    String result;
    /**
     * Request code that ties CaptureActivity's result to onActivityResult.
     */
    private static final int REQ_CODE = 1028;
    /**
     * Request code checked in onRequestPermissionsResult for the camera permission.
     */
    private static final int CAMERA_OK = 2;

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
        //获取要显示的组件的id
        tabs = (PagerSlidingTabStrip) findView(R.id.tabs);

        ArrayList<BaseFragments> fragments = new ArrayList<>();
        fragments.add(new BTFragments());
        fragments.add(new JSFragments());
        fragments.add(new KPFragments());

        System.out.println(fragments.size());

        // Child fragment manager is used because the pages live inside this fragment.
        viewPager.setAdapter(new MainAdapter(getChildFragmentManager(), fragments));
        //viewPager的缓存，当前页面的相邻页面,布局不会被销毁
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabs.setViewPager(viewPager);

        tabs.setTabBackground(0x33CC00, 0);
        //设置字体的颜色、和未选中时的颜色
        tabs.setTabTextColor(getResources().getColor(R.color.orange), Color.GRAY);
        //设置下划线的颜色,tab间的分割符的颜色
        tabs.setIndicatorColor(getResources().getColor(R.color.orange));
        tabs.setUnderlineColor(getResources().getColor(R.color.orange));
        tabs.setDividerColor(Color.WHITE);
        //设置下划线的高度
        tabs.setUnderlineHeight(2);
        tabs.setUnderlineColor(Color.WHITE);
        tabs.setTextSize(45);
        iv_down = (ImageView) findView(R.id.iv_down);
        iv = (ImageView) findView(R.id.saomiao);
        editText = (EditText) findView(R.id.et);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scan starts only when the camera request was granted; a denial, or an empty result
        // array from a cancelled request, does nothing.
        if (requestCode == CAMERA_OK && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            customScan();
        }
    }

    //调用扫一扫
    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(),
                CaptureActivity.class);
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null Intent are checked, not resultCode; the
        // "qrcode_result" extra is parsed as a Uri and opened with ACTION_VIEW.
        if (requestCode == REQ_CODE && data != null) {
            result = data.getStringExtra("qrcode_result");
            if (result == null) {
                return;
            }
            String uriStr = result;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app opens this text as a link, so nothing is opened.
            }
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Click handlers are attached here, so iv, iv_down and editText must already be bound by
        // initView.
        stateLayout.showContentView();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否是 M 及以上系统  是--->先判断 是否有访问权限
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] perms = {Manifest.permission.CAMERA};
                        requestPermissions(perms, CAMERA_OK);
                    } else {
                        customScan();
                    }
                } else {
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
        // TYPE_NULL stops text entry in this field, so a tap opens SouSuoActivity instead of
        // bringing up a keyboard.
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
     * No request is issued from this fragment, so there is no response to handle.
     */
    @Override
    public void onRequestFinish(String json) {

    }


}
