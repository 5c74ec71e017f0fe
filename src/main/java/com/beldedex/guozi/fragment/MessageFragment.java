/*
 * Builds the home screen: a tab strip over a pager of three list fragments, plus a scan button, a
 * downloads button and a search field that opens a separate search screen. The scan button checks
 * the camera permission and asks for it when it is missing. Once it is granted, customScan starts
 * the capture screen, and the returned string is opened as a browsable link. No network request is
 * made here, so initData just shows the content view and wires up the buttons.
 */
package com.beldedex.guozi.fragment;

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

import com.beldedex.guozi.MainAdapter;
import com.beldedex.guozi.MyApp;
import com.beldedex.guozi.PagerSlidingTabStrip;
import com.beldedex.guozi.R;
import com.beldedex.guozi.SouSuoActivity;
import com.beldedex.guozi.simple.activity.DownloadManagerActivity;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MessageFragment extends BaseFragments {
    ViewPager viewPager;
    PagerSlidingTabStrip tabs;
    ImageView iv_down;
    ImageView iv;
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
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewPager = (ViewPager) findView(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findView(R.id.tabs);
        ArrayList<BaseFragments> fragments = new ArrayList<>();
        fragments.add(new BTFragments());
        fragments.add(new JSFragments());
        fragments.add(new KPFragments());
        // viewpager设置adapter
        System.out.println(fragments.size());
        viewPager.setAdapter(new MainAdapter(getChildFragmentManager(), fragments));
        // With three pages this keeps two offscreen, so all pages stay alive and none is rebuilt
        // when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabs.setViewPager(viewPager);
        // 背景颜色
        tabs.setTabBackground(0x33cc00, 0);
        // 选中的文字颜色
        tabs.setTabTextColor(getResources().getColor(R.color.orange), Color.GRAY);

        // 画出横划线的下划线
        tabs.setIndicatorColor(getResources().getColor(R.color.orange));
        // 下划线的颜色
        tabs.setUnderlineColor(getResources().getColor(R.color.orange));

        // 设置分割线颜色
        tabs.setDividerColor(Color.WHITE);

        // 下划线的高度
        tabs.setUnderlineHeight(2);
        // Called after the orange underline color above, so the underline ends up white.
        tabs.setUnderlineColor(Color.WHITE);

        //设置文字大小
        tabs.setTextSize(45);
        iv_down = (ImageView) findView(R.id.iv_down);
        iv = (ImageView) findView(R.id.saomiao);
        // Used only as a tappable field; see initData.
        editText= (EditText) findView(R.id.et);
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Scans only if the first result is granted; a denial leaves the screen as it is.
            case CAMERA_OK: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    customScan();
                }
            }
            default:
                break;
        }
    }
    /**
     * Last scanned text returned by the capture screen.
     */
    String result;
    /**
     * Request code that ties the camera permission request to its result.
     */
    private static final int CAMERA_OK = 2;

    private void customScan() {
        // MyApp.getApplication() serves as the Intent's context; the result returns through
        // onActivityResult under REQ_CODE.
        Intent mainIntent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(mainIntent, REQ_CODE);
    }

    /**
     * Request code that onActivityResult matches to recognise the scan result.
     */
    private static final int REQ_CODE = 1028;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return with no data Intent, or with no scanned text, is ignored.
        if (requestCode == REQ_CODE && data != null && data.getStringExtra("qrcode_result") != null) {
            result = data.getStringExtra("qrcode_result");
            String uriStr = result;
            // The scanned text is parsed as a URI and handed, in a new task, to any app that can
            // view it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can view this text, so nothing is opened.
            }
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // No request runs for this fragment, so the content view is shown right away.
        stateLayout.showContentView();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The runtime permission check is made from API level M on; otherwise scanning
                // starts straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives in onRequestPermissionsResult under CAMERA_OK.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                    } else
                        customScan();
                } else
                    customScan();
            }
        });
        iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(MyApp.getApplication(), DownloadManagerActivity.class);
                startActivity(mainIntent);
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening, so a tap on the field opens the search
        // screen instead of editing.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(MyApp.getApplication(), SouSuoActivity.class);
                startActivity(mainIntent);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Nothing to handle, as this fragment starts no request.
     */
    @Override
    public void onRequestFinish(String json) {

    }
}
