/*
 * Home tab that hosts three list fragments in a ViewPager with a tab strip, plus three entry
 * points: a scan icon, a download icon and a search box. The scan icon asks for the camera
 * permission where needed and opens CaptureActivity for a result, and onActivityResult then opens
 * the scanned text as a link. The download icon and the search box each start their own activity,
 * and the search box never takes typed input. The fragment makes no network request, so
 * onRequestFinish does nothing.
 */
package com.beldedex.stst.fragment;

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

import com.beldedex.stst.MainAdapter;
import com.beldedex.stst.MyApp;
import com.beldedex.stst.PagerSlidingTabStrip;
import com.beldedex.stst.R;
import com.beldedex.stst.SouSuoActivity;
import com.beldedex.stst.simple.activity.DownloadManagerActivity;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MessageFragment extends BaseFragments {

ViewPager viewPager;
PagerSlidingTabStrip tabs;
ImageView iv;
EditText editText;
ImageView iv_down;
String result;
/**
 * Request codes that tell the scan result and the camera permission result apart in their
 * callbacks.
 */
private static final int REQ_CODE=1028;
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
		tabs = (PagerSlidingTabStrip) findView(R.id.tabs);
		// Tab order follows this list, since MainAdapter gets the fragments in this order.
		ArrayList<BaseFragments>fragments=new ArrayList<BaseFragments>();
		fragments.add(new BTFragments());
		fragments.add(new JSFragments());
		fragments.add(new KPFragments());
		System.out.println(fragments.size());
		viewPager.setAdapter(new MainAdapter(getChildFragmentManager(), fragments));
		// A limit of size minus one, here 2, keeps all three pages alive, so switching tabs does
		// not recreate them and reload their lists.
		viewPager.setOffscreenPageLimit(fragments.size()-1);//fragment同时所占缓存的公式
		//将tabs绑定到viewPager
		tabs.setViewPager(viewPager);
		tabs.setTabBackground(0X33CC00,0);//点击的适合的背景颜色和没有被点击时候背景颜色
		tabs.setTabTextColor(getResources().getColor(R.color.orange),Color.GRAY);//被点击时的文本颜色和未被点击时的文本颜色
		tabs.setIndicatorColor(getResources().getColor(R.color.orange));//指示灯颜色
		tabs.setUnderlineColor(getResources().getColor(R.color.orange));//底划线颜色
		tabs.setDividerColor(Color.WHITE);//分割线颜色
		tabs.setUnderlineHeight(2);// 底划线高度
		tabs.setUnderlineColor(Color.WHITE);//设置底划线颜色
		tabs.setTextSize(45);
		iv_down = (ImageView) findView(R.id.iv_down);
		iv=(ImageView)findView(R.id.saomiao);
		editText = (EditText) findView(R.id.et);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial or an empty result array does nothing; only a granted first result starts the
		// scan.
		if (requestCode == CAMERA_OK && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			customScan();
		}
	}
	 
	private void customScan(){
		Intent intent=new Intent(MyApp.getApplication(),CaptureActivity.class);
		// Started from the fragment, so the result returns to this fragment's onActivityResult
		// with REQ_CODE.
		startActivityForResult(intent, REQ_CODE);
	}
	 /**
	* 二维码扫描结果
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scan request is handled here; other request codes stop after the super call.
		if (requestCode == REQ_CODE) {
			if (data != null) {
				//获取扫描的二维码的数据
				result = data.getStringExtra("qrcode_result");
				if (result == null) {
					return;
				}
				String uriStr=result;
				// The scanned text is parsed as a URI and offered to any browsable app.
				Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(uriStr));
				intent.addCategory(Intent.CATEGORY_BROWSABLE)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app opens this text as a link, so nothing is opened.
				}
			}
		}
	}

	@Override
	public void initListener() {
		
	}
	
	@Override
	public void initData() {
		// Nothing is fetched, so the content view is shown at once.
		stateLayout.showContentView();
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runtime camera permission exists from API 23, so earlier versions scan straight
				// away.
				if (Build.VERSION.SDK_INT >= 23) {
					if (ContextCompat.checkSelfPermission(MyApp.getContext(),
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						// The answer comes back to onRequestPermissionsResult with CAMERA_OK.
						requestPermissions(new String[]{
										Manifest.permission.CAMERA},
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
				Intent intent= new Intent(MyApp.getApplication(),DownloadManagerActivity.class);
				startActivity(intent);
			}
		});
		// TYPE_NULL keeps the soft keyboard from opening, so the box acts only as a button that
		// opens the search screen.
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyApp.getApplication(),SouSuoActivity.class);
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
