/*
 * Builds the home screen: a tabbed ViewPager over three list fragments, a scan button, a downloads
 * button and a search field that opens a search screen. initView creates the pages and styles the
 * tab strip, and initData shows the content and wires the clicks. The scan path runs through the
 * camera permission check, onRequestPermissionsResult and customScan. The scan result comes back
 * in onActivityResult under REQ_CODE, and the scanned text is opened as a URI. The fragment makes
 * no network request, so onRequestFinish does nothing.
 */
package com.beldedex.douyou.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldedex.douyou.MainAdapter;
import com.beldedex.douyou.MyApp;
import com.beldedex.douyou.PagerSlidingTabStrip;
import com.beldedex.douyou.R;
import com.beldedex.douyou.SouSuoActivity;
import com.beldedex.douyou.simple.activity.DownloadManagerActivity;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MessageFragment extends BaseFragments {
    ImageView iv;
    EditText editText;
    ViewPager viewPager;
    PagerSlidingTabStrip tabs;
    String result;
    ImageView iv_down;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_OK = 2;
    /**
     * Request code for the scan activity, matched in onActivityResult.
     */
    private static final int REQ_CODE = 1028;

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

        // The order of pages here is the order of the tabs.
        final ArrayList<BaseFragments> fragments = new ArrayList<>();
        fragments.add(new BTFragments());
        fragments.add(new JSFragments());
        fragments.add(new KPFragments());
        System.out.println(fragments.size());
        viewPager.setAdapter(new MainAdapter(getChildFragmentManager(), fragments));
        // Keeps every other page alive: with three pages the limit is 2, so switching tabs does
        // not rebuild their lists.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        // The strip reads its tabs from the pager, so the pager's adapter has to be set first.
        tabs.setViewPager(viewPager);
        tabs.setTabBackground(0x33cc00, 0);
        tabs.setTabTextColor(getResources().getColor(R.color.orange), 0xff888888);
        tabs.setIndicatorColor(getResources().getColor(R.color.orange));
        tabs.setUnderlineColor(getResources().getColor(R.color.orange));
        tabs.setDividerColor(0xffffffff);
        tabs.setUnderlineHeight(2);
        tabs.setUnderlineColor(0xffffffff);

        tabs.setTextSize(45);

        iv_down = (ImageView) findView(R.id.iv_down);
        iv = (ImageView) findView(R.id.saomiao);
        editText = (EditText) findView(R.id.et);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_OK) {
            // Scanning starts only if the first and only requested permission was granted; a
            // denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                customScan();
            }
        }
    }

    private void customScan() {
        // Started for a result so the scanned text returns to onActivityResult under REQ_CODE.
        Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result under REQ_CODE that carries qrcode_result text is handled: the extra is parsed
        // as a URI and opened if an activity can view it as a browsable link.
        if (requestCode == REQ_CODE && data != null) {
            result = data.getStringExtra("qrcode_result");


            String uriStr = result ;
            if (uriStr == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uriStr)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }

        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Nothing is loaded from the network here, so the content view is shown at once.
        stateLayout.showContentView();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From SDK 23 on the camera permission is checked at runtime and requested if
                // missing, and the scan then starts from onRequestPermissionsResult. Otherwise the
                // scan starts directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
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

        // TYPE_NULL keeps the field from taking typed input, so a tap only opens the search
        // screen.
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

    @Override
    public void onRequestFinish(String json) {

    }

}
