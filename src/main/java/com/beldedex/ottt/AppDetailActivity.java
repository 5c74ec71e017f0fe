/*
 * Shows the detail page for one game, fetched by the "softId" extra, and drives a single APK
 * download for it through to install or launch. initData sends the request, and onRequestFinish
 * parses it into xqymBean. That step also finds any existing download keyed by the hash of its
 * Address and fills in info, tags, screenshots and the HTML description. A tap on pb_download then
 * starts, resumes, pauses, installs or opens the game, depending on the download's status. An
 * "action.refreshFriend" broadcast, which the back button also sends, makes every registered
 * detail screen fetch its data again.
 */
package com.beldedex.ottt;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

import com.beldedex.ottt.Inteface.MyTagHandler;
import com.beldedex.ottt.bean.XqymBean;
import com.beldedex.ottt.common.activity.BaseActivity;
import com.beldedex.ottt.entity.FileInfo;
import com.beldedex.ottt.http.JsonRequestCallback;
import com.beldedex.ottt.simple.activity.DownloadManagerActivity;
import com.beldedex.ottt.simple.callback.MyDownloadListener;
import com.beldedex.ottt.simple.db.DBController;
import com.beldedex.ottt.simple.domain.MyBusinessInfLocal;
import com.beldedex.ottt.utils.JsonUtil;
import com.beldedex.ottt.utils.Logger;
import com.beldedex.ottt.utils.NetUtils;
import com.beldedex.ottt.utils.UiUtils;
import com.beldedex.ottt.view.StateLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AppDetailActivity extends BaseActivity implements JsonRequestCallback, View.OnClickListener {

    private TextView bt_download_button;
    private DBController dbController;
    private DownloadManager downloadManager;
    /**
     * Null while no download is known for the current address; onClick then calls createDownload,
     * and the created listener's onRemoved sets it back to null.
     */
    public DownloadInfo downloadInfo;
    public ProgressBar pb_download;
    public TextView tv_download_state;
    //应用ID
    String softIdText;
    /**
     * Parsed once in onCreate; initData reads the raw extra again rather than this value.
     */
    int softId;

    public FileInfo info;
    //判断应用是否安装
    String packageName;
    public File downloadDir;
    String picUrlParams;

    ImageView iv_icon;
    TextView tv_name;
    TextView tv_banben;
    TextView tv_size;
    TextView tv_yuyan;
    LinearLayout ll_bianqian;
    ImageView picture4;
    ImageView picture1;
    ImageView picture2;
    ImageView picture3;
    int downloadPercent;
    //应用标题
    TextView tv_title;
    //scrollView
    ScrollView scroll_view;
    //描述
    TextView tv_desc;
    //返回键
    ImageView back;
    ImageView share;
    //下载管理
    ImageView image;
    ImageView imageView;
    //图片展示
    LinearLayout ll_screen;
    LinearLayout ll_desc;
    /**
     * Set only by createDownload. The success listener and onRequestPermissionsResult both build
     * the install URI from it, so they depend on a download having been created on this screen.
     */
    public String path;
    public XqymBean xqymBean;
    String realUrl;
    String redirectUrl;
    /**
     * The tag texts live in fields because each tag's click listener reads its field at click
     * time, not when the listener is made.
     */
    String tagText1;
    String tagText2;
    String tagText3;
    PackageManager packageManager;
    int tagHeight;
    String tag;
    StateLayout stateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //---------------------------------5.0沉浸效果--------------------------------------------
        if (Build.VERSION.SDK_INT >= 21) {
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so the flag is added first.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orange));

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // StateLayout holds the real layout so onRequestFinish can swap between the content,
        // failure and empty views.
        stateLayout = (StateLayout) View.inflate(AppDetailActivity.this, R.layout.state_layout, null);
        stateLayout.setContentView(R.layout.activity_app_detail);
        setContentView(stateLayout);
        stateLayout.showContentView();

        softIdText = getIntent().getStringExtra("softId");
        // Integer.parseInt throws NumberFormatException when the extra is missing or not a plain
        // integer, which ends onCreate.
        softId = Integer.parseInt(softIdText);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshFriend");
        // Registered here and unregistered in onDestroy; reload runs whenever this action arrives
        // while the activity exists.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The icon in showAppInfo and the screenshots in showScreenInfo are loaded through this
        // shared instance, so it is set up before any response can arrive.
        imageLoader.init(ImageLoaderConfiguration.createDefault(AppDetailActivity.this));
    }

    @Override
    protected void initView() {
        // These lookups need the StateLayout content set in onCreate to be in place.
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same intent goes out on the local bus and system-wide, so receivers of
                // either kind get the "refresh" data.
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                // 然后通过一个Intent对象，加入一个action值，和一个数据值
                intent.putExtra("data", "refresh");
                //关闭界面时发送广播，刷新UI界面
                LocalBroadcastManager.getInstance(AppDetailActivity.this).sendBroadcast(intent);

                AppDetailActivity.this.sendBroadcast(intent);
                Intent intent11 = new Intent();
                // Every receiver registered for this action is sent this, including any other
                // detail screen still alive, and each one calls reload to fetch its data again.
                intent11.setAction("action.refreshFriend");
                AppDetailActivity.this.sendBroadcast(intent11);
                AppDetailActivity.this.finish();
            }
        });
        //搜索
        ImageView sousuo = (ImageView) findViewById(R.id.sousuo);
        sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppDetailActivity.this, SouSuoActivity.class);
                AppDetailActivity.this.startActivity(intent);
            }
        });
        //下载管理
        image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppDetailActivity.this, DownloadManagerActivity.class);
                AppDetailActivity.this.startActivity(intent);
            }
        });

        //设置
        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置
                Intent intent = new Intent(AppDetailActivity.this, SettingActivity.class);
                AppDetailActivity.this.startActivity(intent);
            }
        });
        //标题
        tv_title = (TextView) findViewById(R.id.tv_title);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_banben = (TextView) findViewById(R.id.banben);
        tv_size = (TextView) findViewById(R.id.daxiao);
        tv_yuyan = (TextView) findViewById(R.id.yuyan);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        ll_desc = (LinearLayout) findViewById(R.id.ll_desc);
        ll_bianqian = (LinearLayout) findViewById(R.id.ll_biaoqian);
        ll_screen = (LinearLayout) findViewById(R.id.ll_screen);
        pb_download = (ProgressBar) findViewById(R.id.pb_download);
        bt_download_button = (TextView) findViewById(R.id.bt_download_button);

    }

    @Override
    public void initListener() {
        // Only the progress bar is wired to this activity's onClick; the button text beside it
        // only shows the state.
        pb_download.setOnClickListener(this);
    }

    private void showShare() {
        // Builds a share sheet from fixed title, text and link values and shows it over this
        // activity.
        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
        oks.disableSSOWhenAuthorize();

// title标题
        oks.setTitle("标题");
// titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
// text是分享文本
        oks.setText("我是分享文本");
// url链接
        oks.setUrl("http://sharesdk.cn");
// comment是对这条分享的评论
        oks.setComment("我是测试评论文本");
// site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
// siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

// 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Reads the extra as a string so it goes into the query unchanged; NetUtils passes the
        // reply back through onRequestFinish on this activity.
        String softId = getIntent().getStringExtra("softId");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("softId", softId);

        NetUtils.requestData("http://c.gamebox.example/gameboxttsf/getdesc?", params, AppDetailActivity.this);

    }

    @Override
    public void onRequestFinish(String json) {

        Logger.i(this, json);
        System.out.println(json);
        xqymBean = JsonUtil.json2Bean(json, XqymBean.class);
        // Checks parse failure before emptiness, so a null bean always shows the failure view; the
        // empty view appears only for an empty body that still produced a bean.
        if (xqymBean == null) {
            stateLayout.showFailView();
        } else if (json.isEmpty()) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showContentView();
            //下载管理类
            downloadManager = DownloadService.getDownloadManager(getApplicationContext());
            //下载信息
            downloadInfo = downloadManager.getDownloadById(xqymBean.Address.hashCode());
            // A download that already exists follows this screen too: its bar and button text.
            if (downloadInfo != null) {
                downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(this)) {
                    @Override
                    public void onDownloading(long progress, long size) {
                        // Uses double division, so 512 of 2048 bytes gives 25; a size of 0 gives
                        // NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                        pb_download.setProgress((int) (progress * 100.0 / size));
                        onRefresh();
                    }

                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
            }
            System.out.println(xqymBean.Address);
            // Sets the button label for the current state before the info views are filled.
            refresh();
            //应用信息
            showAppInfo();
            //显示标签
            showtag();
            //显示截图
            showScreenInfo();

        }
    }

    private void refresh() {
        if (downloadInfo == null) {
            // Integer division drops the remainder: a ResSize of 5632 shows "5M", and anything
            // below 1024 shows "0M".
            bt_download_button.setText("下载游戏(" + String.valueOf(xqymBean.ResSize / 1024) + "M" + ")");
        } else {
            // Statuses 0, 4 and 6 share one label and 2 has its own; 1, 3 and 7 fall to default
            // here and leave the label as it was.
            switch (downloadInfo.getStatus()) {
                case 0:
                case 4:
                case 6:
                    System.out.println("是下载");
                    bt_download_button.setText("暂停");
                    break;
                case 2:
                    System.out.println("是否下载");
                    bt_download_button.setText("下载中");
                    break;
                case 5:

                    // At status 5 the label depends on whether the APK's package is installed now,
                    // so it turns from install to open once the user has installed it.
                    if (!isAvilible(MyApp.getContext(), packageName())) {
                        pb_download.setProgress(100);
                        bt_download_button.setText("安装");
                    } else {
                        pb_download.setProgress(100);
                        bt_download_button.setText("打开");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    //通过应用路径获取应用包名
    public String packageName() {
        // Reads the package name from the downloaded archive itself; downloadInfo must be non-null
        // here.
        String FilePath = downloadInfo.getPath();
        PackageInfo info = getPackageManager().getPackageArchiveInfo(FilePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName; // 得到安装包名称
        }
        // When the archive can't be parsed, the name from an earlier successful call (or null) is
        // returned.
        return packageName;
    }

    private boolean getAllApps(String resName) {


        String result = "";

        PackageManager pManager = MyApp.getApplication().getPackageManager();
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
            //判断是否为非系统预安装的应用程序
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                // customs applications
                if (TextUtils.isEmpty(result)) {
                    result = pak.applicationInfo.loadLabel(pManager).toString();
                } else {
                    result += "," + pak.applicationInfo.loadLabel(pManager).toString();


                    pName.add(result);
                }
            }
        }

        return pName.contains(resName);
    }

    /**
     * Collects the package names of every installed package and checks membership, so each call
     * costs one full scan; a null name gives false.
     */
    private boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packinfo = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> pName = new ArrayList<String>();
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (packinfo != null) {
            for (int i = 0; i < packinfo.size(); i++) {
                String pn = packinfo.get(i).packageName;
                System.out.println("_______________________________");
                System.out.println(pn);
                pName.add(pn);
            }
        }
        // 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
        return pName.contains(packageName);
    }

    private void showtag() {
        TextView tv1 = (TextView) findViewById(R.id.tv1);
        TextView tv2 = (TextView) findViewById(R.id.tv2);
        TextView tv3 = (TextView) findViewById(R.id.tv3);
        TextView tv4 = (TextView) findViewById(R.id.tv4);
        // With no tags nothing is changed or wired, and the layout defaults for all four views
        // stay.
        if (xqymBean.KeyList != null && !xqymBean.KeyList.isEmpty()) {
            for (int i = 0; i < xqymBean.KeyList.size(); i++) {
                tagText1 = xqymBean.KeyList.get(0);
                // One tag leaves tagText2 null, so tv2 is set to null text and its click passes a
                // null extra.
                tagText2 = xqymBean.KeyList.size() > 1 ? xqymBean.KeyList.get(1) : null;
                tv1.setText(tagText1);
                tv2.setText(tagText2);
                // tv3 is made visible only with three or more tags, and tv4 only with exactly
                // four; a fifth tag or later is never shown.
                if (xqymBean.KeyList.size() >= 3) {
                    tagText3 = xqymBean.KeyList.get(2);
                    tv3.setVisibility(View.VISIBLE);
                    tv3.setText(tagText3);
                }
                if (xqymBean.KeyList.size() == 4) {
                    tag = xqymBean.KeyList.get(3);
                    tv4.setVisibility(View.VISIBLE);
                    tv4.setText(tag);
                }
                // Each click opens the tag page with that tag's text under "Extra_data".
                tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AppDetailActivity.this, BiaoQianActivity.class);
                        intent.putExtra("Extra_data", tagText1);
                        AppDetailActivity.this.startActivity(intent);
                    }
                });
                tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AppDetailActivity.this, BiaoQianActivity.class);
                        intent.putExtra("Extra_data", tagText2);
                        AppDetailActivity.this.startActivity(intent);
                    }
                });
                tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AppDetailActivity.this, BiaoQianActivity.class);
                        intent.putExtra("Extra_data", tagText3);
                        AppDetailActivity.this.startActivity(intent);
                    }
                });
                tv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AppDetailActivity.this, BiaoQianActivity.class);
                        intent.putExtra("Extra_data", tag);
                        AppDetailActivity.this.startActivity(intent);
                    }
                });

            }
        }
    }

    private void showScreenInfo() {
        // A reload lays out the screenshots again, in place of the ones shown.
        ll_screen.removeAllViews();
        if (xqymBean.ImgList != null && !xqymBean.ImgList.isEmpty()) {
            for (int i = 0; i < xqymBean.ImgList.size(); i++) {
                picUrlParams = xqymBean.ImgList.get(i);

                //布局
                imageView = new ImageView(this);
                //布局参数
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dp2px(180), UiUtils.dp2px(250));
                // Every screenshot is 180x250 dp, and each one after the first gets a 10 dp gap on
                // its left.
                if (i != 0) {
                    params.leftMargin = UiUtils.dp2px(10);
                }
                ll_screen.addView(imageView, params);
                ImageLoader.getInstance().displayImage(picUrlParams, imageView, MyApp.MyDisplayImageOptions());
                // The index stored as the tag lets mOnScreenClickListener open the viewer at this
                // picture.
                imageView.setTag(i);
                imageView.setOnClickListener(mOnScreenClickListener);
            }

        }
    }

    private void showAppInfo() {
        tv_title.setText(xqymBean.resName);
        tv_name.setText(xqymBean.resName);
        // Strips CJK ideographs and ASCII letters, keeping digits and dots: "版本2.1.0beta" becomes
        // "2.1.0", shown as "v2.1.0".
        String b = xqymBean.ResVer.replaceAll("[\u4e00-\u9fa5]+", "").replaceAll("[a-zA-Z]", "");
        tv_banben.setText("v" + b);
        // Above 1024 the value is shown in M by integer division (3000 gives "2M"); 1024 or less
        // is shown as KB unchanged.
        if (xqymBean.ResSize > 1024) {
            tv_size.setText(String.valueOf(xqymBean.ResSize / 1024) + "M");
        } else {
            tv_size.setText(String.valueOf(xqymBean.ResSize) + "KB");
        }
        tv_yuyan.setText(xqymBean.CatalogName);
        ImageLoader.getInstance().displayImage(xqymBean.Img, iv_icon, MyApp.MyDisplayImageOptions());
        tv_desc.setMovementMethod(LinkMovementMethod.getInstance());
        // Replaces the handler field with a plain Handler on the calling thread's looper, which
        // the worker below posts its result to.
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyTagHandler tagHandler = new MyTagHandler();
                // Parsed off the calling thread because imgGetter opens a network stream for each
                // img tag inside the HTML.
                final Spanned text = Html.fromHtml(xqymBean.content, imgGetter, tagHandler);
                // The TextView is only changed from the handler's thread, after parsing and all
                // image fetches are done.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_desc.setTextColor(getResources().getColor(R.color.white_gray));
                        tv_desc.setText(text);
                    }
                });
            }
        }).start();
    }


    View.OnClickListener mOnScreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer index set in showScreenInfo.
            int currentPosition = (int) v.getTag();
            Intent intent = new Intent(AppDetailActivity.this, BigPictureActivity.class);
            intent.putExtra("currentPosition", currentPosition);
            // Passes the whole screenshot list so the viewer can page through all of them from the
            // tapped one.
            intent.putStringArrayListExtra("urls", xqymBean.ImgList);
            startActivity(intent);
        }
    };
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                // Runs on the parsing thread from showAppInfo; any exception while opening or
                // reading the URL yields null.
                URL url = new URL(source);
                System.out.println("______-");
                System.out.println(url);
                drawable = Drawable.createFromStream(url.openStream(), "img");

            } catch (Exception e) {
                return null;
            }
            // Content that is no picture decodes to null, and is left out like a failed fetch.
            if (drawable == null) {
                return null;
            }
            // With a 1080x1920 screen, a taller-than-wide image gets bounds 540x960 and any other
            // gets 1080x480; the image's own size only picks the branch.
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            int w = screenWidth / 2;
            int h = screenHeight / 2;
            int height = screenHeight / 4;
            int his = drawable.getIntrinsicHeight();
            int wer = drawable.getIntrinsicWidth();

            if (his > wer) {
                drawable.setBounds(0, 0, w, h);
            } else {
                //设置显示图片的位置
                drawable.setBounds(0, 0, screenWidth, height);
            }

            return drawable;
        }
    };

    @Override
    public void onClick(View v) {
        // Until the detail has come, there is no download to start or follow.
        if (downloadManager == null) {
            return;
        }
        // With no download yet, the first tap creates and starts one.
        if (downloadInfo == null) {
            createDownload();
        } else {
            // 0, 4 and 6 resume; 1 and 2 pause; 5 installs the APK or opens the game; 7 launches
            // by name; other statuses do nothing.
            switch (downloadInfo.getStatus()) {
                case 0:
                case 4:
                case 6:
                    bt_download_button.setText("下载中");
                    downloadManager.resume(downloadInfo);
                    break;
                case 1:
                case 2:
                    System.out.println("jinlao");
                    bt_download_button.setText("暂停下载");
                    downloadManager.pause(downloadInfo);
                    break;
                case 5:
                    pb_download.setProgress(100);
                    // Installs when the APK's package isn't installed yet, otherwise launches it.
                    if (!isAvilible(MyApp.getContext(), packageName())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //大于7.0使用此方法
                            File file = new File(downloadInfo.getPath());
                            // From Android 7.0 a content URI with a read grant is used; NEW_TASK
                            // is needed because the start goes through the application context.
                            Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.ottt.fileprovider", file);//在AndroidManifest中的android:authorities值
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            MyApp.getContext().startActivity(install);

                        } else {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.parse("file://" + (downloadInfo.getPath())), "application/vnd.android.package-archive");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApp.getContext().startActivity(install);
                        }
                    } else {
                        bt_download_button.setText("打开");
                        PackageManager pm = this.getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(packageName());
                        if (intent != null) {
                            this.startActivity(intent);
                        } else {
                            Toast.makeText(this, "找不到启动页面", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 7:
                    packageManager = this.getPackageManager();
                    // Treats resName as the package name when asking for its launch intent.
                    Intent intent = packageManager.getLaunchIntentForPackage(xqymBean.resName);
                    if (intent != null) {
                        this.startActivity(intent);
                    } else {
                        Toast.makeText(this, "找不到启动页面", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void createDownload() {
        //安卓路径
        downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "2265游戏盒");
        System.out.println("storage/emulated/0/d");
        if (!downloadDir.exists()) downloadDir.mkdirs();
        // getName keeps only the last path segment, so a resName of "a/b" gives the file "b.Apk"
        // directly inside downloadDir.
        path = downloadDir.getAbsolutePath().concat("/").concat(new File(xqymBean.resName + ".Apk").getName());
        System.out.println("________________________________________________________");
        System.out.println(xqymBean.resName + ".Apk");
        System.out.println(xqymBean.Address);
        System.out.println(xqymBean.Address);
        //创建downloadinfo
        downloadInfo = new DownloadInfo.Builder().setUrl(xqymBean.Address)
                .setPath(path)
                .build();
        // This listener updates the button and bar of this screen as the download progresses.
        downloadInfo.setDownloadListener(new DownloadListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onWaited() {
                bt_download_button.setText("Pause");
            }


            @Override
            public void onPaused() {
                bt_download_button.setText("暂停下载");

            }

            @Override
            public void onDownloading(long progress, long size) {
                try {
                    // Long division: 300 of 1200 gives 25; a size of 0 throws ArithmeticException,
                    // which the catch absorbs.
                    int per = (int) (progress * 100 / size);
                    pb_download.setProgress(per);
                    bt_download_button.setText("已下载" + per + "%");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("_________________________________++++++++++++++++");
                System.out.println(progress);
                System.out.println(size);
            }

            @Override
            public void onRemoved() {
                bt_download_button.setText("Download");
                // Clearing the field makes the next tap create a fresh download.
                downloadInfo = null;
            }

            @Override
            public void onDownloadSuccess() {
                bt_download_button.setText("安装");
                pb_download.setProgress(100);
                // From Android 8.0 the install screen opens only if this app may request installs;
                // otherwise the permission request below is answered in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //大于8.0使用此方法
                    boolean b = getPackageManager().canRequestPackageInstalls();
                    System.out.println("安装吧");
                    System.out.println(b);
                    if (b) {
                        File file = new File(path);
                        Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.ottt.fileprovider", file);//在AndroidManifest中的android:authorities值
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        MyApp.getContext().startActivity(install);
                    } else {
                        // 10010 is the request code that onRequestPermissionsResult matches on.
                        ActivityCompat.requestPermissions(AppDetailActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //大于7.0使用此方法
                    File file = new File(path);
                    Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.ottt.fileprovider", file);//在AndroidManifest中的android:authorities值
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    MyApp.getContext().startActivity(install);
                } else {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.parse("file://" + (path)), "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getContext().startActivity(install);
                }
            }


            @Override
            public void onDownloadFailed(DownloadException e) {
                System.out.println("下载失败了。。。。。。。。。。。。");
            }
        });

        //启动下载
        downloadManager.download(downloadInfo);
        // Records the address hash, name, icon and address in the local DB; a SQLException is only
        // printed, and the download already started keeps running.
        MyBusinessInfLocal myBusinessInfLocal = new MyBusinessInfLocal(xqymBean.Address.hashCode(), xqymBean.resName, xqymBean.Img, xqymBean.Address);
        try {
            DBController dbController = DBController.getInstance(getApplication().getApplicationContext());
            dbController.createOrUpdateMyDownloadInfo(myBusinessInfLocal);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private String getRedirectUrl(String urel) {


        try {
            URL url = new URL(urel);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect timeout of 6 * 1000 = 6000 ms; the response code is only logged.
            conn.setConnectTimeout(6 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                System.out.println("url地址失败，，，，，，，，");

            } else {
                System.out.println("url地址成功，，，，，，，，");

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return realUrl;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 10010 the install screen is opened from path; grantResults is not read.
        if (requestCode == 10010) {
            File file = new File(path);
            Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.ottt.fileprovider", file);//在AndroidManifest中的android:authorities值
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            MyApp.getContext().startActivity(install);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume is paired with onPause below, so the analytics SDK can time the visit.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 has a meaning; it shows a toast, and other codes are ignored.
            switch (msg.what) {
                case 1:
                    Toast.makeText(getBaseContext(), "SD卡权限未开启", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate holds only this action, so the check passes for
            // each delivered intent.
            if (intent.getAction().equals("action.refreshFriend")) {
                reload();
            }
        }
    };

    private void reload() {
        // Sends the detail request again; onRequestFinish then replaces the bean, the download
        // listener and the views, and showScreenInfo clears the old screenshots first.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate, so no broadcast reaches this activity after it
        // is destroyed.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

}
