/*
 * Hosts a five-page tab screen and, at startup, checks a remote endpoint for a newer build of the
 * app, offering to download and install it. onCreate requests storage permission, builds the pager
 * and tabs, configures the image loader and download manager, and then starts the version check.
 * An accepted update flows from the check to downLoadApk, which saves the package with xUtils,
 * verifies that its package name and signatures match the installed app, and opens the system
 * installer in a way that suits the API level. The field name carries the downloaded file's path
 * into onRequestPermissionsResult, so installation can resume once the install-sources permission
 * is answered. Back presses go first to the fragment registered through setSelectedFragment.
 */
package com.beldedex.ottt;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.config.Config;

import com.beldedex.ottt.Inteface.BackHandledInterface;
import com.beldedex.ottt.bean.UpdateBean;
import com.beldedex.ottt.constant.DownLoadConstant;
import com.beldedex.ottt.fragment.BaseFragments;
import com.beldedex.ottt.fragment.CallFragment;
import com.beldedex.ottt.fragment.DMFragments;
import com.beldedex.ottt.fragment.DZFragments;
import com.beldedex.ottt.fragment.MessageFragment;
import com.beldedex.ottt.fragment.YXFZFragments;
import com.beldedex.ottt.utils.CheckSelfPermission;
import com.beldedex.ottt.utils.JsonUtil;
import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements BackHandledInterface so that a fragment can register itself through
 * setSelectedFragment and get the first chance to consume a back press.
 */
public class MainActivity extends AppCompatActivity implements BackHandledInterface {
    private ViewPager pager;
    private List<BaseFragments> fragments;
    private RadioGroup radioGroup;
    private boolean hadIntercept;
    EditText editText;
    ImageView iv;
    ViewPager viewPager;
    ImageView iv_down;
    Boolean up=false;
    View view1,view2,view3,view4,view5;
    /**
     * Assigned from getPackageManager in onCreate and static, so other classes can reach it only
     * after an instance has been created.
     */
    public static PackageManager pms;
    private static final int REQ_CODE = 0x404;
    String result;
    private static final int CAMERA_OK = 2;
    private int REQUEST_CAMERA = 1;
    private BaseFragments mBaseFragments;
    private ProgressDialog progressDialog;
    /**
     * Static handle to the running package download, so it outlives a single activity instance;
     * onDestroy cancels it and resets it to null.
     */
    private static Callback.Cancelable cancelable;
    /**
     * Absolute path of the last downloaded package, set in the download's onSuccess and read again
     * when the install-permission result arrives.
     */
    String name;
    /**
     * Server version code from the last check; it stays 0 (or keeps its old value) when the server
     * string does not parse, and then only the version-name comparison can offer an update.
     */
    int code;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //检查权限
        initCheckSelfPermission();
        setContentView(R.layout.activity_main);
        // Must run before checkBanben and any reader of the static field.
        pms=getPackageManager();
        // Needs the layout set above, because it looks up the pager and tab strip by id.
        initViewPager();
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orange));
        }
        // Caps the memory cache at 2 MB and the disk cache at 50 MB, serves the newest requests
        // first (LIFO), and gives image downloads a 500 ms connect timeout and a 30 s read
        // timeout.
        ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(MainActivity.this)
                .memoryCacheExtraOptions(500,500)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY-2)
                .memoryCacheSize(2*1024*1024)
                .diskCacheSize(50*1024*1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(MainActivity.this,500,30000))
                .denyCacheImageMultipleSizesInMemory()
                .writeDebugLogs()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        // The ImageLoader singleton is initialised once here with the configuration above.
        ImageLoader.getInstance().init(conf);
        //下载管理
        try {
            Config config = new Config();
            config.setDownloadThread(3);//设置下载的线程数量
            config.setEachDownloadThread(2);//设置每个任务分配的下载线程数量
            config.setConnectTimeout(10 * 1000);//设置连接超时
            config.setReadTimeout(10 * 1000);//设置读取超时
            // Creates the shared download manager with at most 3 download threads in total and 2
            // per task; any failure is only printed, so startup goes on.
            DownloadService.getDownloadManager(getApplicationContext(), config);//创建下载管理器
        } catch (Exception e) {
            e.printStackTrace();
        }
        //判断app版本
        checkBanben();

    }

    /**
     * Does the work on a new thread and sends an xUtils GET; the callback parses the reply into an
     * UpdateBean and decides whether to show the upgrade dialog.
     */
    private void checkBanben() {
        new Thread(){
            @Override
            public void run() {
                HttpUtils httpUtils = new HttpUtils();
                 final RequestCallBack<String> callBack = new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        final String json = responseInfo.result;
                        System.out.println(json);
                        final UpdateBean updateBean = JsonUtil.json2Bean(json, UpdateBean.class);
                        System.out.println(updateBean.versionCode);
                        System.out.println(updateBean.updateurl);
                        try {
                            // A non-numeric version code throws here; the exception is printed and
                            // code is left unchanged.
                            code=Integer.parseInt(updateBean.versionCode);

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        System.out.println(updateBean.versionName);
                        System.out.println(getVersionName());
                        // An update is offered when either the server's version code or its
                        // version name, compared part by part, is higher than the installed one.
                        if((code>getVersionCode())|| (compareVersionNames(updateBean.versionName, getVersionName())>0)){

                            AlertDialog.Builder alertBuilder=new AlertDialog.Builder(MainActivity.this);
                            alertBuilder.setTitle("版本升级")
                                    .setIcon(R.drawable.ic_launch)
                                    .setMessage("发现新版本！请及时更新")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            System.out.println("--- ----  -----------------------------");
                                            // Starts the package download only when the user
                                            // confirms; the negative button just closes the
                                            // dialog.
                                            downLoadApk(updateBean.updateurl);

                                        }
                                    })
                                    .setNegativeButton("取消",null);
                            AlertDialog alertDialog=alertBuilder.create();
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                };



                httpUtils.send(HttpRequest.HttpMethod.GET, "http://update.example/check.php",callBack);
            }
        }.start();

    }
    //下载程序安装包
    private void downLoadApk(String uri) {

        // Shown by onStarted and dismissed by onFinished, and it cannot be cancelled by the user,
        // so it stays up for the whole transfer.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   //设置进度条的形式为水平进度条
        progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progress_liebiaodownload));
        progressDialog.setMessage("正在下载新版本");
        progressDialog.setCancelable(false);
        System.out.println("--- ----  -----------------------------");
        RequestParams requestParams = new RequestParams(uri);
        // A fixed file name is used, and auto-rename is off, so each update download writes to the
        // same path.
        requestParams.setSaveFilePath(DownLoadConstant.PATH + "BtGame" + ".apk");
        // 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which is seven days and still fits in an int.
        requestParams.setCacheMaxAge(1000 * 60 * 60 * 24 * 7);
        // With auto-resume on, an interrupted transfer can continue from the partly written file.
        requestParams.setAutoResume(true);
        requestParams.setAutoRename(false);
        cancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                LogUtils.e("等待中...");
            }

            @Override
            public void onStarted() {
                progressDialog.setProgress(0);
                progressDialog.show();
            }

            @Override
            public void onLoading(long tital, long current, boolean isDownLoading) {
                LogUtils.e("tital = " + tital + "   current = " + current + "  isDownLoading = " + isDownLoading);
                // Progress as a whole percentage: 2,500,000 bytes of 10,000,000 gives 250,000,000
                // / 10,000,000 = 25. The multiplication is done in long, so large files do not
                // overflow before the division.
                int per= (int) ((100 * current) / tital);
                progressDialog.setProgress(per);
            }

            @Override
            public void onSuccess(File result) {

                // Stored so that onRequestPermissionsResult can find the same file after the
                // permission prompt on API 26 and above.
                name=String.valueOf(result);
                System.out.println(name);
                LogUtils.e("下载成功");
                // The file is not handed to the installer unless its package name and signatures
                // match the running app.
                if (!isSameSignedPackage(result)) {
                    LogUtils.e("安装包签名不匹配");
                    return;
                }
                //download success
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean b = getPackageManager().canRequestPackageInstalls();
                    if (b) {
                        // Shares the file through a FileProvider content URI, and the read-grant
                        // flag lets the installer open it.
                        Uri fileuri = FileProvider.getUriForFile(MyApp.getContext(), "com.2265tstf.fileprovider", result);
                   Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(fileuri, "application/vnd.android.package-archive");
                        MyApp.getContext().startActivity(intent);
                    } else {
                        // This request code is the one onRequestPermissionsResult watches for to
                        // resume the install.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
                    }
                } else if(Build.VERSION.SDK_INT >= 24){
                    // API 24 and 25 need no install-sources permission, but they still need a
                    // content URI, because file URIs can no longer be passed to other apps.
                    Uri fileuri = FileProvider.getUriForFile(MyApp.getContext(), "com.2265tstf.fileprovider", result);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(fileuri, "application/vnd.android.package-archive");
                    MyApp.getContext().startActivity(intent);
                }else {
                    //版本在7.0以下不需要授权直接弹框安装就行
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getContext().startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.e("下载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogUtils.e("下载取消");
            }

            @Override
            public void onFinished() {
                LogUtils.e("下载完成");
                // onFinished runs after success, error or cancel alike, so the dialog is closed in
                // every case.
                progressDialog.dismiss();
            }
        });
    }
    //校验安装包与当前应用的包名和签名一致
    private boolean isSameSignedPackage(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same length and equal Signature objects at each index.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
   //获取app版本名
    public String getVersionName(){
        //1、获取包管理者对象packagemanager
        PackageManager pm = MyApp.getApplication().getPackageManager();
        //2、获取指定功能清单文件信息对象PackageInfo
        String versionName=null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(MyApp.getApplication().getPackageName(), 0);
            //获取版本名称
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null if the package lookup fails; checkBanben compares it part by part.
        return  versionName;

    }
    //获取app版本号
    private int getVersionCode(){
        int versionCode = 0;
        //1、获取包管理者对象packagemanager
        PackageManager pm = MyApp.getApplication().getPackageManager();
        //2、获取指定功能清单文件信息对象PackageInfo
        try {
            PackageInfo packageInfo = pm.getPackageInfo(MyApp.getApplication().getPackageName(), 0);
            //获取版本号
            versionCode = packageInfo.versionCode;
            System.out.println("----   -----");
            System.out.println(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * Compares dotted version strings numerically, part by part, and treats missing parts as 0.
     * For example, "1.10.2" against "1.9": part 0 is 1 = 1, part 1 is 10 > 9, so it returns 1.
     * "1.0" against "1" returns 0, and a null string acts as an empty list.
     */
    private static int compareVersionNames(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = versionPart(x, i), q = versionPart(y, i);
            if (p != q) return p > q ? 1 : -1;
        }
        return 0;
    }
    /**
     * Keeps only the leading digits of a part: "2beta" becomes 2, "rc1" becomes empty and so 0. A
     * digit run too large for an int throws NumberFormatException and also becomes 0.
     */
    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String s = parts[i].replaceAll("\\D.*", "");
        try {
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    //调用照相机
    private void useCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the photo by the current time in milliseconds, under a test folder in external
        // storage; mkdirs below creates that folder if needed.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test" + "/" + System.currentTimeMillis() + ".jpg");

        file.getParentFile().mkdirs();
        // The camera app writes through this FileProvider URI instead of a file path.
        Uri uriForFile = FileProvider.getUriForFile(MainActivity.this, "com.2265tstf.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        startActivityForResult(intent, REQUEST_CAMERA);


    }
    //动态权限检查
    private void initCheckSelfPermission() {
        CheckSelfPermission.getSDCard(this);
    }
    /**
     * Message 0 (storage permission granted) does nothing; message 1 shows a toast saying the
     * storage permission is not enabled.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    break;
                case 1:
                    Toast.makeText(getBaseContext(),"SD卡权限未开启",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    //重写权限未开启时候的提示
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the storage-permission result to doNext first; the install-permission request is
        // handled separately below.
        doNext(requestCode, grantResults);
        if (requestCode == 10010) {
            // Rebuilds the file from the path saved in the download's onSuccess, then checks its
            // signatures again before installing.
            File file = new File(name);
            if (!isSameSignedPackage(file)) {
                LogUtils.e("安装包签名不匹配");
                return;
            }
            Uri fileuri = FileProvider.getUriForFile(MyApp.getContext(), "com.2265tstf.fileprovider", file);
            Intent intents = new Intent(Intent.ACTION_VIEW);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //这行是非常重要，否则无法获得数据
            intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.setDataAndType(fileuri, "application/vnd.android.package-archive");
            MyApp.getContext().startActivity(intents);

        }
    }
    /**
     * Acts only on the storage permission request code. An empty grantResults array, as when the
     * prompt is dismissed, is treated as denied. The value 0 is PackageManager.PERMISSION_GRANTED.
     */
    private void doNext(int requestCode, int[] grantResults) {

        if (requestCode == DownLoadConstant.WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                LogUtils.d("权限获取成功");
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    private void initViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Page order here is the tab order; this local list shadows the field of the same name,
        // which stays unset.
        ArrayList<BaseFragments> fragments=new ArrayList<BaseFragments>();
        fragments.add(new MessageFragment());
        fragments.add(new DMFragments());
        fragments.add(new DZFragments());
        fragments.add(new YXFZFragments());
        fragments.add(new CallFragment());
        viewPager.setAdapter(new MainAdapter(getSupportFragmentManager(),fragments));
        // A limit of size - 1 (4 for five pages) keeps every page alive when it is off screen, so
        // switching tabs does not recreate fragments.
        viewPager.setOffscreenPageLimit(fragments.size()-1);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setTabBackground(0x33cc00,0);
        tabs.setTabTextColor(getResources().getColor(R.color.orange),Color.GRAY);
        tabs.setIndicatorColor(getResources().getColor(R.color.orange));
        tabs.setUnderlineColor(getResources().getColor(R.color.orange));
        tabs.setDividerColor(Color.WHITE);
        // The underline height is set to 0 here, so the two underline colours set around it have
        // no visible effect.
        tabs.setUnderlineHeight(0);
        tabs.setUnderlineColor(Color.WHITE);
        tabs.setTextSize(45);
        tabs.setTabPaddingLeftRight(8);
    }


    private void customScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The result comes back to onActivityResult with this request code.
        startActivityForResult(intent, REQ_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE) {
            // data is null when the scan is backed out of. The scanned text is then opened as a
            // URI by any browsable app that handles it; text that none handles is left alone.
            if (data != null && data.getStringExtra("qrcode_result") != null) {
                result = data.getStringExtra("qrcode_result");
                String uri = result;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app opens this text as a link, so nothing is opened.
                }

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired here so the analytics library
        // can track this screen's sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops an unfinished download when the activity goes away; resetting the static field to
        // null keeps a later instance from cancelling it again.
        if (cancelable != null) {
            cancelable.cancel();
            cancelable = null;
        }
        super.onDestroy();
    }

    @Override
    public void setSelectedFragment(BaseFragments baseFragments) {

        // Set by the current fragment and read by onBackPressed; it may be null if no fragment has
        // registered.
        this.mBaseFragments=baseFragments;
    }

    @Override
    public void onBackPressed() {
        // If the registered fragment returns true, the press is consumed. Otherwise a non-empty
        // back stack is popped, and only an empty one lets the activity handle the press itself.
        if(mBaseFragments==null||!mBaseFragments.onBackPressed()){
            if(getSupportFragmentManager().getBackStackEntryCount()==0){
                super.onBackPressed();
            }else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

}
