/*
 * Hosts three list fragments in a ViewPager under a tab strip, and wires a scan button, a
 * download-manager button and a search field that opens a separate search activity. The scan
 * button checks the camera permission when SDK_INT is 23 or above and requests it when it is missing.
 * The capture activity then starts either directly or from onRequestPermissionsResult once the
 * permission is granted. The scan result comes back in onActivityResult, where the scanned text is
 * opened as a URI. initView must run before initData, because initData attaches listeners to the
 * views that initView looks up.
 */
package com.beldedex.ottt.fragment;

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

import com.beldedex.ottt.MainAdapter;
import com.beldedex.ottt.MyApp;
import com.beldedex.ottt.PagerSlidingTabStrip;
import com.beldedex.ottt.R;
import com.beldedex.ottt.SouSuoActivity;
import com.beldedex.ottt.simple.activity.DownloadManagerActivity;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MessageFragment extends BaseFragments {
    ViewPager viewPager;
    PagerSlidingTabStrip tabs;
    ImageView iv_down,iv;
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
        // The pages are nested inside this fragment, so the adapter gets the child fragment
        // manager.
        viewPager.setAdapter(new MainAdapter(getChildFragmentManager(), fragments));
        // With three fragments the limit is 2, so every page stays alive and none of the lists is
        // rebuilt and reloaded when the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size()-1);
        tabs.setViewPager(viewPager);
        tabs.setTabBackground(0x33CC00, 0);
        tabs.setTabTextColor(getResources().getColor(R.color.orange), Color.GRAY);
        tabs.setIndicatorColor(getResources().getColor(R.color.orange));
        tabs.setUnderlineColor(getResources().getColor(R.color.orange));
        tabs.setDividerColor(Color.WHITE);
        tabs.setUnderlineHeight(2);
        // This second call overrides the orange underline color set above, so the underline ends
        // up white.
        tabs.setUnderlineColor(Color.WHITE);
        tabs.setTextSize(45);

        iv_down = (ImageView) findView(R.id.iv_down);

        iv = (ImageView) findView(R.id.saomiao);

        editText = (EditText) findView(R.id.et);
    }

    EditText editText;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scanning starts only if the camera request made by the scan button was granted; a denial
        // does nothing.
        if (requestCode == CAMERA_OK) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                customScan();
            }
        }
    }

    private void customScan() {
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        // REQ_CODE lets onActivityResult recognise the answer that comes back from the capture
        // activity.
        startActivityForResult(intent, REQ_CODE);
    }

    private static final int REQ_CODE = 1028;
    private static final int CAMERA_OK = 2;
    String result;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The text under "qrcode_result" is parsed as a URI and offered to browsable activities;
        // text that none handles is left alone. FLAG_ACTIVITY_NEW_TASK starts the target in its
        // own task.
        if (requestCode == REQ_CODE && data != null && data.getStringExtra("qrcode_result") != null) {
            result = data.getStringExtra("qrcode_result");

            String uriStr = result;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)).addCategory(
                    Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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

        // This fragment makes no network request, so the content view is shown straight away.
        stateLayout.showContentView();

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera permission is checked at run time from SDK_INT 23 on; on older
                // versions the scan starts directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        //请求权限
                        requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_OK);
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
                Intent intent = new Intent(MyApp.getApplication(),DownloadManagerActivity.class);
                startActivity(intent);
            }
        });

        // TYPE_NULL keeps the soft keyboard from opening, so the field behaves like a button that
        // opens the search activity.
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
     * Nothing to handle, because this fragment never starts a request.
     */
    @Override
    public void onRequestFinish(String json) {

    }
}
