/*
 * Builds the home screen: a tabbed ViewPager over three list fragments, plus a search field, a
 * download manager button and a QR scan button. initView sets up the pager and tab strip and finds
 * the buttons. initData attaches their click handlers, so it must run after initView. A scan first
 * passes a camera permission check, and onRequestPermissionsResult resumes it once permission is
 * granted. onActivityResult then opens the scanned text as a browsable URI. No network request is
 * issued, so onRequestFinish has nothing to handle.
 */
package com.beldedex.youxun.fragment;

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

import com.beldedex.youxun.MainAdapter;
import com.beldedex.youxun.MyApp;
import com.beldedex.youxun.PagerSlidingTabStrip;
import com.beldedex.youxun.R;
import com.beldedex.youxun.SouSuoActivity;
import com.beldedex.youxun.simple.activity.DownloadManagerActivity;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MessageFragment extends BaseFragments {
    ViewPager viewPager;
    PagerSlidingTabStrip tabs;
    ImageView iv_down;
    ImageView iv;
    EditText editText;
    String result;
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
        tabs = (PagerSlidingTabStrip)findView(R.id.tabs);
        // Tab order follows this list: BTFragments, JSFragments, then KPFragments.
        ArrayList<BaseFragments> fragments=new ArrayList<>();
        fragments.add(new BTFragments());
        fragments.add(new JSFragments());
        fragments.add(new KPFragments());
        System.out.println(fragments.size());
        // The child fragment manager makes these pages belong to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new MainAdapter(getChildFragmentManager(),fragments));
        // With 3 pages the limit is 2, so every page stays alive once created and does not reload
        // when swiped back to.
        viewPager.setOffscreenPageLimit(fragments.size()-1);
        tabs.setViewPager(viewPager);
        tabs.setTabBackground(0x33cc00,0);
        tabs.setTabTextColor(getResources().getColor(R.color.orange),0xff888888);
        tabs.setIndicatorColor(getResources().getColor(R.color.orange));
        tabs.setUnderlineColor(getResources().getColor(R.color.orange));
        tabs.setDividerColor(Color.WHITE);
        tabs.setUnderlineHeight(2);
        tabs.setUnderlineColor(Color.WHITE);
        tabs.setTextSize(45);
        iv_down = (ImageView) findView(R.id.iv_down);
        iv = (ImageView)findView(R.id.saomiao);
        editText = (EditText)findView(R.id.et);

    }
    /**
     * 申请相机权限的requestCode
     */
    private static final int CAMERA_OK= 0X0002;

    /**
     * 启动二维码扫描功能的请求码
     */
    private static final int REQ_CODE = 0X0404;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled here; if permission is denied, no scan starts.
        if(requestCode== CAMERA_OK){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                customScan();
            }
        }

    }

    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // REQ_CODE lets onActivityResult pick out the scanner's reply from other results.
        startActivityForResult(intent, REQ_CODE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent means the scanner returned nothing, and then no view intent is built.
        if (requestCode==REQ_CODE&&data!=null){
            // The scanned text under "qrcode_result" is parsed as a URI and handed to whatever app
            // can view it, in a new task.
            result = data.getStringExtra("qrcode_result");
            if (result == null) {
                return;
            }
            String uriStr = result;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uriStr)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
        //需要先隐藏通用加载状态页
        stateLayout.showContentView();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API level 23 on the camera permission is checked at run time first; on lower
                // levels the scan starts directly.
                if (Build.VERSION.SDK_INT >= 23) {

                    int cameraPermission = ContextCompat.checkSelfPermission(
                            MyApp.getContext(), Manifest.permission.CAMERA);
                    if (cameraPermission != PackageManager.PERMISSION_GRANTED){
                        // The fragment's own requestPermissions is used, so the answer comes back
                        // to this fragment's onRequestPermissionsResult with CAMERA_OK.
                        requestPermissions(new String[]{Manifest.permission.CAMERA},CAMERA_OK);

                    }else {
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
                Intent intent=new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        // TYPE_NULL keeps the soft keyboard closed, so the field acts only as a button that opens
        // the search screen.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(MyApp.getApplication(), SouSuoActivity.class);
                startActivity(intent);
            }
        });

    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestFinish(String result) {

    }

}
