/*
 * Binds a list of app entries to rows that show a name, category, size, up to two key labels, an
 * icon and one button that drives a download, install or launch flow. Each row's download is
 * looked up in the shared DownloadService manager by the hash of its address, and its status picks
 * the button label and progress. A MyDownloadListener that holds a soft reference to the row's
 * ViewHolder calls refresh as the download changes, so the row updates without being rebound. A
 * click resumes, pauses, installs or opens an existing download, or else creates a target file
 * under external storage, starts the download and stores a record through DBController.
 */
package com.beldedex.douyou.adapter;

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

import com.beldedex.douyou.MainActivity;
import com.beldedex.douyou.MyApp;
import com.beldedex.douyou.R;
import com.beldedex.douyou.bean.KpyxBean;
import com.beldedex.douyou.simple.callback.MyDownloadListener;
import com.beldedex.douyou.simple.db.DBController;
import com.beldedex.douyou.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

    /**
     * Shared by getView and the click listeners; name, url and icon are filled in on click from
     * the clicked row.
     */
    String name;
    String url;
    String icon;
    /**
     * Holds whichever row getView bound last, so the click listener reads its own row from datas
     * by position instead of from this field.
     */
    KpyxBean.AppInfo info;
    TextView textView;
    /**
     * Last download looked up or created by any row; packageName() with no argument parses this
     * download's path.
     */
    DownloadInfo downloadInfo;
    private ArrayList<KpyxBean.AppInfo> datas;

    private static boolean isDownLoading = true;
    String path;
    /**
     * Written by packageName(String) on every call and shared by all adapter instances; the open
     * branch of a click reads it just after isAvilible(..., packageName()) has set it.
     */
    public static String packageName;

    private DBController dbController = null;

    public AppListAdapter(ArrayList<KpyxBean.AppInfo> datas) {
        super();
        this.datas = datas;
    }

    public ArrayList<KpyxBean.AppInfo> getDatas() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The manager and DBController are fetched again on each bind; a SQLException is only
        // printed and leaves dbController as it was.
        DownloadService.downloadManager = DownloadService.getDownloadManager(MyApp.getContext().getApplicationContext());
        try {
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        final ViewHolder holder;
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

        // A download's id is the hashCode of the row's address, the same id a click uses when it
        // starts the download and stores its record.
        downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        holder.downloadInfo = downloadInfo;
        if (downloadInfo != null) {
            // The listener keeps only a soft reference to the holder, so onRefresh does nothing
            // once that reference is cleared; a recycled holder gets a fresh listener and
            // downloadInfo on each bind.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                @Override
                public void onRefresh() {
                    if (getUserTag() == null || getUserTag().get() == null)
                        return;
                    ViewHolder viewHolder = (ViewHolder) getUserTag().get();
                    viewHolder.refresh();
                }
            });
        }


        // No download is known for this address, so the key labels show and the progress bar is
        // hidden.
        if (downloadInfo == null) {
            holder.button.setText("下载");
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv5.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            System.out.println("走到这了");
        } else {
            System.out.println("--------------");
            // Statuses 0, 4 and 6 share the pause label, 1 and 2 the downloading label, and 5 the
            // finished branch; any other status leaves the row as it was.
            switch (downloadInfo.getStatus()) {
                case 0:
                case 4:
                case 6:
                    holder.tv4.setVisibility(View.GONE);
                    holder.tv5.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    // The division runs in double, so a zero size does not throw; for example, 512
                    // of 2048 bytes gives (int) 25.0 = 25.
                    holder.pb.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                    System.out.println("暂停怎么可以");
                    holder.button.setText("暂停");
                    break;
                case 1:
                case 2:
                    holder.tv4.setVisibility(View.GONE);
                    holder.tv5.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.pb.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                    System.out.println("hahahahahahahhahaahah");
                    holder.button.setText("下载中");
                    break;
                case 5: //已经下载
                    holder.pb.setProgress(100);
                    // packageName() parses the finished file; if the archive can't be read, the
                    // name is null, nothing matches, and the label becomes install.
                    if (isAvilible(MyApp.getContext(), packageName())) {
                        holder.button.setText("打开");
                    } else {
                        holder.button.setText("安装");
                    }
                    break;
                default:
                    break;
            }

        }


        // The click always hides the key labels and shows the progress bar first, then acts on the
        // current status of this row's download.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tv4.setVisibility(View.GONE);
                holder.tv5.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                // Read from datas by the captured position, because info may point at a row bound
                // later.
                url = datas.get(position).Address;
                name = datas.get(position).resName;
                icon = datas.get(position).Img;
                // The lookup is repeated here because the status may have changed since the row
                // was bound.
                downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                holder.downloadInfo = downloadInfo;
                if (downloadInfo != null) {
                    switch (downloadInfo.getStatus()) {
                        case 0:
                        case 4:
                        case 6:
                            holder.button.setText("暂停");
                            DownloadService.downloadManager.resume(downloadInfo);
                            break;
                        // Statuses 1, 2 and 3 pause the download, while 0, 4 and 6 above resume
                        // it.
                        case 1:
                        case 2:
                        case 3:
                            System.out.println("9836264273");
                            holder.button.setText("下载中");
                            DownloadService.downloadManager.pause(downloadInfo);
                            break;

                        case 5: //文件下载完成
                            System.out.println(" 运行一下啊");
                            // This call to packageName() also sets the static packageName field
                            // that the open branch below passes to getLaunchIntentForPackage.
                            if (!isAvilible(MyApp.getContext(), packageName())) {
                                holder.button.setText("安装");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    // 判断版本大于等于7.0
                                    // 通过FileProvider创建一个content类型的Uri
                                    File file = new File(downloadInfo.getPath());
                                    Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.douyou.fileprovider", file);
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK is needed because the activity is started from the
                                    // application context, not from an Activity.
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权

                                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    MyApp.getContext().startActivity(install);
                                } else {
                                    // 普通安装
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setDataAndType(Uri.parse("file://" + downloadInfo.getPath()), "application/vnd.android.package-archive");
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MyApp.getContext().startActivity(install);
                                }
                            } else {
                                holder.button.setText("打开");
                                Intent intent = MainActivity.pms.getLaunchIntentForPackage(packageName);
                                // No launch intent means the package has no launcher activity, and
                                // the click then does nothing.
                                if (intent != null) {
                                    MyApp.getContext().startActivity(intent);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // No download exists yet: the target file is placed in a folder under external
                    // storage, named after the row's resName.
                    File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "2265游戏盒");

                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }
                    String targetPath = downloadDir.getAbsolutePath().concat("/").concat(name);
                    // Canonical paths resolve any ".." in the name, so a name such as "../x" lands
                    // outside the folder and the click returns without downloading.
                    if (!isInsideDir(downloadDir, new File(targetPath))) {
                        return;
                    }
                    path = targetPath;

                    System.out.println("wwwwwwwwwwwwwwwwwww");
                    System.out.println(path);

                    // The new download keeps the url and path; its id matches url.hashCode(), as
                    // used in the lookups above.
                    downloadInfo = new DownloadInfo.Builder().setUrl(url).setPath(path).build();
                    holder.downloadInfo = downloadInfo;

                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                        @Override
                        public void onRefresh() {
                            if (getUserTag() == null || getUserTag().get() == null)
                                return;
                            ViewHolder viewHolder = (ViewHolder) getUserTag().get();
                            viewHolder.refresh();
                        }
                    });
                    DownloadService.downloadManager.download(downloadInfo);

                    // This local, which holds the stored record, shadows the downloadInfo field;
                    // its id is url.hashCode(), so the record can be matched back to the download.
                    MyBusinessInfLocal downloadInfo = new MyBusinessInfLocal(url.hashCode(), name, icon, url);

                    try {
                        DBController dbController = DBController.getInstance(MyApp.getContext());
                        dbController.createOrUpdateMyDownloadInfo(downloadInfo);

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

            }


        });

        holder.tv2.setText(info.CatalogName);
        // Integer division; 2560 shows "2M", while 1024 is not above the limit and shows "1024KB".
        if (info.ResSize > 1024) {
            holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");
        } else {
            holder.tv3.setText(String.valueOf(info.ResSize) + "KB");
        }
        // Each pass writes the same first and second keys to the labels, and tag ends up holding
        // the last key; an empty KeyList leaves both labels unchanged.
        for (int i = 0; i < info.KeyList.size(); i++) {
            tag = info.KeyList.get(i);
            holder.tv4.setText(info.KeyList.get(0));
            if (info.KeyList.size() > 1) {
                holder.tv5.setText(info.KeyList.get(1));
            }

        }

        // The icon is loaded through the global ImageLoader with the app-wide display options.
        ImageLoader.getInstance().displayImage(info.Img, holder.im,
                MyApp.MyDisplayImageOptions());
        return convertView;
    }

    /**
     * refresh reads the holder's own downloadInfo field, which shadows the adapter's, so each row
     * shows the download bound to it.
     */
    class ViewHolder {
        public void refresh() {
            if (downloadInfo == null) {
                return;
            }
            switch (downloadInfo.getStatus()) {
                case 0:
                case 4:
                case 6:
                    // The try means that a failure while updating the progress is only printed and
                    // the button label below is still set.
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    button.setText("下载中");
                    break;
                case 5: //如果文件下载完成的话则

                    pb.setProgress(100);
                    // Every refresh that sees status 5 while the package is absent starts the
                    // installer again.
                    if (!isAvilible(MyApp.getContext(), packageName(downloadInfo.getPath()))) {
                        button.setText("安装");
                        if (Build.VERSION.SDK_INT >= 24) {
                            // 判断版本大于等于7.0
                            // 通过FileProvider创建一个content类型的Uri
                            File file = new File(downloadInfo.getPath());
                            Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.douyou.fileprovider", file);
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权

                            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            MyApp.getContext().startActivity(install);
                        } else {
                            // 普通安装
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.parse("file://" + downloadInfo.getPath()), "application/vnd.android.package-archive");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApp.getContext().startActivity(install);
                        }
                    } else {
                        button.setText("打开");
                    }
                    break;
                // Status 7 returns the button to the download label without touching the progress
                // bar or key labels.
                case 7:
                    button.setText("下载");
                    break;
                default:
                    break;

            }

        }

        Button button;
        ImageView im;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        ProgressBar pb;
        DownloadInfo downloadInfo;
    }

    /**
     * When the download's status is 7, deletes the stored record keyed by the hashCode of its Uri;
     * a SQLException is only printed.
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

    /**
     * The trailing separator stops a sibling such as "/sdcard/box2/a" from passing for dir
     * "/sdcard/box"; an IOException yields false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Collects the name of every installed package and checks whether the given name is among
     * them.
     */
    private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从packageInfos中将包名逐一取出，压入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);

    }

    String tag;


    /**
     * Parses the archive at the current downloadInfo's path; downloadInfo must be non-null here.
     */
    public String packageName() {
        return packageName(downloadInfo.getPath());
    }

    /**
     * getPackageArchiveInfo returns null for a file it can't parse; packageName is then left null
     * and returned.
     */
    private String packageName(String filePath) {
        // 获取本地apk
        PackageInfo packageInfo = MainActivity.pms.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        packageName = null;
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            packageName = appInfo.packageName;//得到安装包名称
            Log.i("Abel_Test", "包名是：" + packageName);
        }


        return packageName;
    }

}
