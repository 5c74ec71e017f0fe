/*
 * Binds KpyxBean.AppInfo rows to item_app_list views and drives each row's download, install and
 * launch through the shared DownloadService.downloadManager. A row's download is found by the hash
 * of its Address URL, the same key under which a first click stores the MyBusinessInfLocal record.
 * getView draws labels and progress from the stored status. The button click resumes, pauses,
 * installs, opens or starts a download, and MyDownloadListener callbacks redraw through
 * ViewHolder.refresh via a soft reference. The fields downloadInfo, url, name and the static
 * packageName are shared by all rows and hold whatever the last bind or click set.
 */
package com.beldedex.gm.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.domain.DownloadInfo;

import com.beldedex.gm.MainActivity;
import com.beldedex.gm.MyApp;
import com.beldedex.gm.R;
import com.beldedex.gm.bean.KpyxBean;
import com.beldedex.gm.simple.callback.MyDownloadListener;
import com.beldedex.gm.simple.db.DBController;
import com.beldedex.gm.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private ArrayList<KpyxBean.AppInfo> datas;
    private static boolean isDownLoading = true;
    private DBController dbController;
    /**
     * Last download looked up by getView or a click; packageName() and notifyDownloadStatus read
     * this shared field, not a per-row one.
     */
    DownloadInfo downloadInfo;
    String path;
    String icon;
    String name;
    String url;
    KpyxBean.AppInfo info ;
    TextView textView;
    String tag;
    /**
     * Package name of the last APK inspected by packageName(); the open branch of the click reads
     * it right after the isAvilible(…, packageName()) condition has refreshed it.
     */
    public static String packageName;

    public AppListAdapter(ArrayList<KpyxBean.AppInfo> datas) {
        this.datas = datas;
    }

    public ArrayList<KpyxBean.AppInfo> getDatas(){
        return datas;
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Manager and database controller are fetched again on every bind, so both are set before
        // any click handler or notifyDownloadStatus uses them; a SQLException only leaves
        // dbController as it was.
        DownloadService.downloadManager = DownloadService.getDownloadManager( MyApp.getContext().getApplicationContext());
        try {
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        final ViewHolder holder;
        // Rows are inflated once and then recycled, with the holder cached in the view tag so
        // findViewById runs only for new views.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder = new ViewHolder();
            holder.button = (Button) convertView.findViewById(R.id.button);
            holder.im = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv_banben);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv_size);
            holder.tv4 = (TextView) convertView.findViewById(R.id.biaoqian1);
            holder.tv5 = (TextView) convertView.findViewById(R.id.biaoqian2);
            holder.tv6 = (TextView) convertView.findViewById(R.id.biaoqian3);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        info = datas.get(position);
        holder.tv1.setText(info.resName);
        //数据库保存的下载数据
        downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        // refresh() reads holder.downloadInfo, so when a recycled holder is rebound, callbacks
        // from an earlier row's listener redraw whatever download the holder now carries.
        holder.downloadInfo = downloadInfo;
        if (downloadInfo != null) {
            //设置下载器的监听，刷新界面
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                @Override
                public void onRefresh() {
                    // 得到下载信息，这里是个软引用方式得到的ViewHolder对象
                    if(getUserTag() == null || getUserTag().get() == null){
                        return;
                    }
                    ViewHolder viewHolder = (ViewHolder) getUserTag().get();
                    // 更新进度
                    viewHolder.refresh();
                }
            });
        }

        //根据下载状态初始化界面
            if (downloadInfo == null) {
                holder.tv4.setVisibility(View.VISIBLE);
                holder.tv5.setVisibility(View.VISIBLE);
                holder.pb.setVisibility(View.GONE);
                System.out.println("走到这了");
            }
            else {
                System.out.println("--------------");
                switch (downloadInfo.getStatus()){
                    case 0:
                    case 4:
                    case 6:
                        holder.tv4.setVisibility(View.GONE);
                        holder.tv5.setVisibility(View.GONE);
                        holder.pb.setVisibility(View.VISIBLE);
                        // Progress is scaled to a 0–100 percentage, e.g. 512 of 2048 gives 25.
                        holder.pb.setProgress((int) (downloadInfo.getProgress()*100.0/downloadInfo.getSize()));
                        System.out.println("暂停怎么可以");
                        holder.button.setText("暂停");
                        break;


                    case 1:
                    case 2:
                        holder.tv4.setVisibility(View.GONE);
                        holder.tv5.setVisibility(View.GONE);
                        holder.pb.setVisibility(View.VISIBLE);
                        holder.pb.setProgress((int) (downloadInfo.getProgress()*100.0/downloadInfo.getSize()));
                        System.out.println("hahahahahahahhahaahah");
                        holder.button.setText("下载中");
                        break;

                    // The bar is fixed at 100 and the label depends on whether the APK's package
                    // is installed; an APK that getPackageArchiveInfo cannot parse yields no
                    // package name, which isAvilible does not find, so the label stays 安装.
                    case 5://安装
                        holder.pb.setProgress(100);
                        if(isAvilible(MyApp.getContext(),packageName()) == false)
                            holder.button.setText("安装");
                        else
                            holder.button.setText("打开");
                        break;
                }
            }
        final ViewHolder finalHolder = holder;
        // The click re-reads the row's URL and re-queries the manager at click time, so it acts on
        // the current status rather than the one seen at bind time; url, name and icon are shared
        // fields overwritten by each click.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder.tv4.setVisibility(View.GONE);
                finalHolder.tv5.setVisibility(View.GONE);
                finalHolder.pb.setVisibility(View.VISIBLE);
                url = datas.get(position).Address;
                name = datas.get(position).resName;
                icon = datas.get(position).Img;
                downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                finalHolder.downloadInfo = downloadInfo;

                if(downloadInfo != null) {
                    // Statuses 0, 4 and 6 resume the download, 1, 2 and 3 pause it, and 5 installs
                    // or opens the app.
                    switch (downloadInfo.getStatus()) {
                        case 0:
                        case 4:
                        case 6:
                            finalHolder.button.setText("暂停");
                            DownloadService.downloadManager.resume(downloadInfo);
                            break;

                        case 5://安装
                            System.out.println(" 运行一下啊");
                            if(isAvilible(MyApp.getContext(),packageName()) == false) {
                                finalHolder.button.setText("安装");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    File file = new File(downloadInfo.getPath());
                                    Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(),"com.beldedex.gm.fileprovider", file);
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    // setFlags replaces all flags, so the read grant must be added
                                    // afterwards with addFlags; NEW_TASK lets startActivity work
                                    // when MyApp.getContext() is not an Activity.
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    MyApp.getContext().startActivity(install);
                                } else {
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setDataAndType(Uri.parse("file://" + downloadInfo.getPath()),
                                            "application/vnd.android.package-archive");
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MyApp.getContext().startActivity(install);
                                }
                            }
                            else {
                                finalHolder.button.setText("打开");
                                // packageName is the static field filled by the packageName() call
                                // in the condition above; getLaunchIntentForPackage gives null for
                                // a package with no launcher activity, and then nothing starts.
                                Intent intent= MainActivity.pms.getLaunchIntentForPackage(packageName);
                                if(intent!=null)
                                    MyApp.getContext().startActivity(intent);
                            }
                            break;

                        case 1:
                        case 2:
                        case 3:
                            System.out.println("9836264273");
                            finalHolder.button.setText("下载中");
                            DownloadService.downloadManager.pause(downloadInfo);
                            break;
                    }
                }
                else {
                    // New downloads go into a folder under the external storage root, created on
                    // first use.
                    File ttsf = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "2265游戏盒");
                    if(!ttsf.exists()) { ttsf.mkdirs();
                    }
                    // The name must resolve inside that folder: isInsideFolder compares canonical
                    // paths, so a name like ../x is rejected and neither a download nor a database
                    // record is made.
                    if (name == null || !isInsideFolder(ttsf, new File(ttsf, name))) {
                        return;
                    }
                    path= ttsf.getAbsolutePath().concat("/").concat(name);
                    System.out.println("wwwwwwwwwwwwwwwwwww");
                    System.out.println(path);
                    //下载对象的创建
                    downloadInfo = new DownloadInfo.Builder().setUrl(url)
                            .setPath(path).build();
                    finalHolder.downloadInfo = downloadInfo;
                    // The new download gets the same soft-reference listener as in getView, so the
                    // row redraws as it progresses.
                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(finalHolder)) {
                        @Override
                        public void onRefresh() {
                            // 得到下载信息，这里是个软引用方式得到的ViewHolder对象
                            if(getUserTag() == null || getUserTag().get() == null){
                                return;
                            }
                            ViewHolder viewHolder = (ViewHolder) getUserTag().get();
                            // 更新进度
                            viewHolder.refresh();
                        }
                    });

                    //添加到下载管理器
                    DownloadService.downloadManager.download(downloadInfo);
                    // The record is stored under url.hashCode(), the key getDownloadById uses, so
                    // later binds of this URL find the download; a SQLException is only printed
                    // and the download keeps running.
                    MyBusinessInfLocal businessInfLocal = new MyBusinessInfLocal(url.hashCode(), name, icon,url);
                    try {
                        DBController dbController = DBController.getInstance(MyApp.getContext());
                        dbController.createOrUpdateMyDownloadInfo(businessInfLocal);//在数据库中创建数据
                    }catch (SQLException e){
                        e.printStackTrace();
                    }
                }
            }
        });

        holder.tv2.setText(info.CatalogName);
        // Sizes above 1024 are divided by 1024 and shown with M, the rest with KB; exactly 1024
        // still shows 1024KB.
        if(info.ResSize>1024){
            holder.tv3.setText(String.valueOf(info.ResSize/1024)+"M");
        }else {
            holder.tv3.setText(String.valueOf(info.ResSize)+"KB");
        }
        // Each pass writes key 0 to tv4 and, on the second pass, key 1 to tv5, leaving tag as the
        // last key; an empty KeyList runs no pass, so a recycled row keeps its old tag text.
        for (int d = 0; d <info.KeyList.size(); d++) {
            tag = info.KeyList.get(d);
            holder.tv4.setText(info.KeyList.get(0));
            if (d == 1) holder.tv5.setText(info.KeyList.get(1));
        }
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());
        return convertView;
    }

    /**
     * Inner (non-static) so refresh() can call the adapter's isAvilible and packageName();
     * downloadInfo is the download the row is bound to now.
     */
    class ViewHolder {
        ProgressBar pb;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        ImageView im;
        Button button;
        DownloadInfo downloadInfo;

        /** 刷新，使用userTag软引用方式 */
        public void refresh() {
            // A holder whose row has no download has nothing to redraw.
            if (downloadInfo == null) {
                return;
            }
            switch (downloadInfo.getStatus()) {
                case 0:
                case 4:
                case 6:

                    // Exceptions while setting visibility or progress are printed and swallowed so
                    // the button label below still updates.
                    try {
                        pb.setVisibility(View.VISIBLE);
                        tv4.setVisibility(View.GONE);
                        tv5.setVisibility(View.GONE);
                        pb.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    button.setText("暂停");
                    break;
                case 1:
                case 2:
                    try {
                        pb.setVisibility(View.VISIBLE);
                        tv4.setVisibility(View.GONE);
                        tv5.setVisibility(View.GONE);
                        pb.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    button.setText("下载中");
                    break;

                // When a callback reports status 5 the system installer is opened at once unless
                // the package is installed; packageName() here parses the adapter's shared
                // downloadInfo, not this holder's.
                case 5://安装
                    pb.setProgress(100);
                    if(isAvilible(MyApp.getContext(),packageName()) == false) {
                        button.setText("安装");
                        if (Build.VERSION.SDK_INT >= 24) {
                            File file = new File(downloadInfo.getPath());
                            Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(),"com.beldedex.gm.fileprovider", file);
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            MyApp.getContext().startActivity(install);
                        } else {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.parse("file://" + downloadInfo.getPath()),
                                    "application/vnd.android.package-archive");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApp.getContext().startActivity(install);
                        }
                    }else
                        button.setText("打开");
                    break;
                // Status 7 returns the label to 下载 and leaves the bar as it is.
                case 7:
                    button.setText("下载");
                    break;
            }
        }
    }

    /**
     * Deletes the stored record for the adapter's current download once its status is 7, keyed by
     * the hash of getUri(), the same hashing used when records were stored under url.hashCode().
     */
    private void notifyDownloadStatus() {
        if (downloadInfo.getStatus() == 7) {
            try {
                dbController.deleteMyDownloadInfo((downloadInfo.getUri()).hashCode());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The appended separator keeps a sibling like box2 from passing as inside box;
            // canonical paths resolve .. and symbolic links first, and an IOException counts as
            // outside.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    //获取目标应用是否安装
    private boolean isAvilible(Context context, String packageName) {
        //获取PackageManager
        PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的信息
        List<PackageInfo> packinfo = packageManager.getInstalledPackages(0);
        //通过一个存储所有已安装程序名的List，来判断是否存在
        List<String> pName= new ArrayList<String>();
        if(packinfo != null){
            for(int i=0;i<packinfo.size();i++){
                String pn = packinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // Collects every installed package name and checks membership, so a null name from
        // packageName() gives false.
        return pName.contains(packageName);
    }

    //下载之后的文件的包名
    public String packageName(){
        String FilePath;
        PackageInfo info;
        // The static field is cleared first so an APK that cannot be parsed returns null rather
        // than the previous APK's package.
        packageName = null;
        // Reads the APK at the adapter's shared downloadInfo path; only
        // applicationInfo.packageName is taken from the result.
        info = MainActivity.pms.getPackageArchiveInfo(FilePath =  downloadInfo.getPath(), PackageManager.GET_ACTIVITIES);
        if (info != null)
        {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;  //得到包名
            Log.i("Abel_Test", "包名是："+packageName);
        }
        return packageName;
    }
}
