/*
 * Builds the home screen: a ViewPager with a tab strip holding three list fragments, plus a scan
 * icon, a download icon and a search field. Tapping scan checks the camera permission and then
 * launches CaptureActivity. Its result comes back in onActivityResult and is opened as a browsable
 * URI. Tapping download opens DownloadManagerActivity, and tapping the search field opens
 * SouSuoActivity. The click handlers are attached in initData, which relies on initView having
 * found the views first.
 */
package com.beldedex.kuxiong.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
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

import com.beldedex.kuxiong.MainAdapter;
import com.beldedex.kuxiong.MyApp;
import com.beldedex.kuxiong.PagerSlidingTabStrip;
import com.beldedex.kuxiong.R;
import com.beldedex.kuxiong.SouSuoActivity;
import com.beldedex.kuxiong.simple.activity.DownloadManagerActivity;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

/**
 * 首页
 */
public class MessageFragment extends BaseFragments {

	@Override
	public Object getContentView() {
		return R.layout.fragment_message;
	}

	@Override
	public CharSequence getTitle() {
		return "首页";
	}

	PagerSlidingTabStrip tabs;// ViewPager的标题
	ViewPager viewPager;// ViewPager UI界面
	ImageView iv,iv_down;// 二维码扫描,下载界面.
	EditText editText;
	/**
	 * Request code for the camera permission prompt, checked in onRequestPermissionsResult.
	 */
	private static final int CAMERA_OK = 2;
	/**
	 * Request code for the scan activity, checked in onActivityResult.
	 */
	private static final int REQ_CODE = 1028;

	@Override
	public void initView() {
		viewPager = (ViewPager) findView(R.id.viewpager);
		tabs = (PagerSlidingTabStrip) findView(R.id.tabs);
		ArrayList<BaseFragments> fragments = new ArrayList<>();
		fragments.add(new BTFragments());
		fragments.add(new JSFragments());
		fragments.add(new KPFragments());
		System.out.println(fragments.size());
		viewPager.setAdapter(new MainAdapter(getChildFragmentManager(),fragments));
		// A limit of size minus one, which is 2 here, keeps all three tab fragments alive while
		// the user swipes between them.
		viewPager.setOffscreenPageLimit(fragments.size()-1);
		tabs.setViewPager(viewPager);
		tabs.setTabBackground(0x33CC00,0);
		tabs.setTabTextColor(getResources().getColor(R.color.orange), 0xff888888);
		tabs.setIndicatorColor(getResources().getColor(R.color.orange));
		tabs.setUnderlineColor(getResources().getColor(R.color.orange));
		tabs.setDividerColor(0xffffffff);
		tabs.setUnderlineHeight(2);
		tabs.setUnderlineColor(0xffffffff);
		tabs.setTextSize(45);
		iv_down = (ImageView) findView(R.id.iv_down);
		iv=(ImageView) findView(R.id.saomiao);
		editText=(EditText) findView(R.id.et);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Scanning starts only if the camera permission was just granted. A refusal leaves the
		// screen unchanged.
		if (requestCode == CAMERA_OK) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				customScan();
			}
		}
	}

	//自定义扫描界面
	private void customScan() {
		Intent intent = new Intent(MyApp.getApplication(), CaptureActivity.class);
		startActivityForResult(intent,REQ_CODE);
	}
	String result;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanned text is parsed as a URI and handed to any activity that can view it.
		// FLAG_ACTIVITY_NEW_TASK puts that screen in a separate task.
		if (requestCode == REQ_CODE && data!=null) {
			result=data.getStringExtra("qrcode_result");
			String uriStr= result;
			if (uriStr == null) {
				return;
			}
			Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(uriStr)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initData() {
		stateLayout.showContentView();
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From SDK 23 on the camera permission is checked first, and the scan starts after
				// it is granted. Otherwise scanning starts at once.
				if (Build.VERSION.SDK_INT >= 23) {
					if (ContextCompat.checkSelfPermission(MyApp.getContext(),
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA},
								CAMERA_OK);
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
		// TYPE_NULL stops the field from taking typed input, so a tap only opens the search
		// activity.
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
