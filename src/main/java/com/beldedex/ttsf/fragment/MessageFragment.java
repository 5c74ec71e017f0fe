/*
 * Hosts the home screen: a tab strip over a ViewPager with three list fragments, a scan button
 * that opens a QR scanner, a download button, and a search field that opens the search screen.
 * initView builds the pager and finds the views. initData then attaches the click listeners, so it
 * must run after initView. The scan path asks for the camera permission when needed, starts
 * CaptureActivity for a result, and opens the scanned text as a browsable link.
 */
package com.beldedex.ttsf.fragment;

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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldedex.ttsf.MainAdapter;
import com.beldedex.ttsf.MyApp;
import com.beldedex.ttsf.PagerSlidingTabStrip;
import com.beldedex.ttsf.R;
import com.beldedex.ttsf.SouSuoActivity;
import com.beldedex.ttsf.simple.activity.DownloadManagerActivity;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MessageFragment extends BaseFragments {
    private static final int CAMERA_OK = 2;//请求码
    ViewPager viewPager;
    PagerSlidingTabStrip tabs;
    private static final int REQ_CODE = 1028;//请求码
    String result;
    ImageView iv,iv_down;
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
        ArrayList<BaseFragments> fragments = new ArrayList<>();
        fragments.add(new BTFragments());
        fragments.add(new JSFragments());
        fragments.add(new KPFragments());
        System.out.println(fragments.size());
        // The pages come from the child fragment manager, so the tab fragments are children of
        // this one.
        viewPager.setAdapter(new MainAdapter(getChildFragmentManager(), fragments));
        // With three pages the limit is 2, so from any page the other two stay loaded and are not
        // rebuilt on a swipe.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabs.setViewPager(viewPager);
        tabs.setTabBackground(0x33cc00, 0);
        tabs.setTabTextColor(getResources().getColor(R.color.orange), Color.GRAY);
        tabs.setIndicatorColor(getResources().getColor(R.color.orange));
        tabs.setUnderlineColor(getResources().getColor(R.color.orange));
        tabs.setDividerColor(Color.WHITE);
        tabs.setUnderlineHeight(2);
        tabs.setUnderlineColor(Color.WHITE);
        tabs.setTextSize(45);

        iv_down= (ImageView) findView(R.id.iv_down);
        iv = (ImageView) findView(R.id.saomiao);
        editText = (EditText) findView(R.id.et);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Nothing is fetched here, so the content view is shown at once.
        stateLayout.showContentView();
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, the camera permission must be granted at run time. Earlier
                // versions grant it at install, so the scanner starts directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    //去打开相机
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives in onRequestPermissionsResult under CAMERA_OK.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                    } else {
                        customScan();
                    }
                } else {
                    customScan();
                }
            }
        });
        iv_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        // TYPE_NULL keeps the field from taking keyboard input; a tap opens SouSuoActivity
        // instead.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnClickListener(new OnClickListener() {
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

    @Override
    public void onRequestFinish(String json) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_OK) {
            // An empty result array or a denial leaves the scanner closed, and the user has to tap
            // again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                customScan();
            }
        }
    }

    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // The scanned text comes back in onActivityResult under REQ_CODE.
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to the scanner that carries an intent with a "qrcode_result" extra goes on;
        // any other result is ignored.
        if (requestCode == REQ_CODE && data != null) {
            result = data.getStringExtra("qrcode_result");
            if (result == null) {
                return;
            }
            String uriStr =result;
            // The text is opened as an ACTION_VIEW link, limited to browsable activities, in a new
            // task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app opens this text as a link, so nothing is opened.
            }
        }
    }
}
