/*
 * Binds a list of KpyxBean.AppInfo rows to item_app_list views and ties each row to a download
 * held by DownloadService.downloadManager, looked up by the hashCode of the row's Address. getView
 * fills the row and shows the download's status through the progress bar, the tag labels and the
 * button text. It also wires the button to start, pause, resume, install or open. Each ViewHolder
 * stores its row's DownloadInfo, and a MyDownloadListener that reaches the holder through a
 * SoftReference calls refresh() so status changes redraw the row. New downloads go into the
 * "2265游戏盒" folder on external storage and get a record through DBController. Several fields
 * (info, downloadInfo, url, name, icon, path and the static packageName) are shared by all rows
 * and are overwritten on every bind or click.
 */
package com.beldedex.ottt.adapter;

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

import com.beldedex.ottt.MainActivity;
import com.beldedex.ottt.MyApp;
import com.beldedex.ottt.R;
import com.beldedex.ottt.bean.KpyxBean;
import com.beldedex.ottt.simple.callback.MyDownloadListener;
import com.beldedex.ottt.simple.db.DBController;
import com.beldedex.ottt.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    KpyxBean.AppInfo info;
    private ArrayList<KpyxBean.AppInfo> datas;
    private static boolean isDownLoading = true;
    private DBController dbController;
    DownloadInfo downloadInfo;
    String url;
    String name;
    String icon;
    String path;
    /**
     * Written by packageName(DownloadInfo) as a side effect; the open branch of the click handler
     * reads it right after that call, so the call must run first.
     */
    public static String packageName;
    TextView textView;
    String tag;

    public AppListAdapter(ArrayList<KpyxBean.AppInfo> datas) {
        this.datas = datas;
    }

    public ArrayList<KpyxBean.AppInfo> getDatas() {
        return datas;
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int i) {
        return datas.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fetches the manager into the static DownloadService.downloadManager on each bind, so it
        // is assigned before the lookup below uses it.
        DownloadService.downloadManager = DownloadService.getDownloadManager(MyApp.getContext().getApplicationContext());
        try {
            // If getInstance throws, dbController keeps its previous value, which stays null until
            // one call succeeds.
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        final ViewHolder holder;
        // Child views are looked up only for a newly inflated row; a recycled convertView brings
        // its holder back through its tag.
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

        // info is an adapter field, so it holds the last row bound; each row's holder keeps its
        // own download.
        info = datas.get(position);
        holder.tv1.setText(info.resName);



        // Rows find their download by the Address's hashCode used as id, the same key stored in
        // the database record made on the first click; a row with no download sets
        // holder.downloadInfo to null, so its refresh does nothing.
        holder.downloadInfo = downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        if (downloadInfo != null) {
            // Because the holder is passed in through a SoftReference, the listener does not keep
            // it strongly reachable; onRefresh does nothing once the reference or its holder is
            // gone.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                @Override
                public void onRefresh() {
                    if (getUserTag() != null && getUserTag().get() != null) {
                        ViewHolder holder = (ViewHolder) getUserTag().get();
                        holder.refresh();
                    }
                }
            });
        }





        // With no download, the tags show, the bar hides and the button reads 下载; a recycled row
        // needs this to drop the previous row's state.
        if (downloadInfo == null) {
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv5.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            holder.button.setText("下载");
            System.out.println("走到这了");
        }else {
            System.out.println("--------------");
            // Statuses 0, 4 and 6 show the bar and read 暂停, 1 and 2 read 下载中, and 5 fills the bar
            // and reads 打开 or 安装; 3 and any other status leave the row as the recycled view had
            // it.
            switch (downloadInfo.getStatus()) {
                case 0:
                case 4:
                case 6:
                    holder.tv4.setVisibility(View.GONE);
                    holder.tv5.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    // Percentage of the download, e.g. progress 512 of size 2048 gives
                    // 512*100.0/2048 = 25; the double math avoids int truncation, and a size of 0
                    // gives Infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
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
                case 3:
                    break;
                case 5:
                    holder.pb.setProgress(100);
                    // packageName() parses the APK at downloadInfo's path; if parsing fails it
                    // returns null.
                    if (isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                        holder.button.setText("打开");
                    } else {
                        holder.button.setText("安装");
                    }
                    break;
                default:
                    break;
            }
        }


        // Position is captured final, so the click acts on this row's data and hands its download
        // to this row's holder.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar replaces the tags before the status is checked, so they stay swapped
                // even when the click ends up doing nothing.
                holder.tv4.setVisibility(View.GONE);
                holder.tv5.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                // Row data is read through the captured position and copied into the shared fields
                // that the new-download branch uses.
                url = datas.get(position).Address;
                name = datas.get(position).resName;
                icon = datas.get(position).Img;

                // Looked up again at click time, so the action follows the download's current
                // status rather than the status seen when the row was bound.
                holder.downloadInfo = downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                if (downloadInfo != null) {
                    // 0, 4 and 6 resume, 1, 2 and 3 pause, 5 opens or installs, and 7 or any other
                    // status does nothing.
                    switch (downloadInfo.getStatus()) {
                        case 0:
                        case 4:
                        case 6:
                            holder.button.setText("暂停");
                            DownloadService.downloadManager.resume(downloadInfo);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            System.out.println("9836264273");
                            holder.button.setText("下载中");
                            DownloadService.downloadManager.pause(downloadInfo);
                            break;
                        case 7:
                            break;
                        case 5:

                            System.out.println(" 运行一下啊");
                            // 已安装则打开，否则安装下载好的安装包
                            if (isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                                holder.button.setText("打开");
                                // Uses the static packageName that packageName(downloadInfo) set
                                // just above; getLaunchIntentForPackage gives null for a package
                                // with no launchable activity, and then nothing starts.
                                Intent intent = MainActivity.pms.getLaunchIntentForPackage(packageName);
                                if (intent != null) {
                                    MyApp.getContext().startActivity(intent);
                                }
                            } else {
                                holder.button.setText("安装");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    File file = new File(downloadInfo.getPath());
                                    Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.ottt.fileprovider", file);
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK lets the context from MyApp start an activity even
                                    // when that context is not an Activity.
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
                            break;
                        default:
                            break;
                    }
                } else {
                    // No download exists yet: the file goes into the 2265游戏盒 folder at the
                    // external storage root, which is created with its parents when missing.
                    File ttsf = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "2265游戏盒");
                    if (!ttsf.exists()) {
                        ttsf.mkdirs();
                    }

                    File target = new File(ttsf, name);
                    try {
                        // The target must resolve inside that folder; a name such as ../x fails
                        // this check, and so does an empty name, whose canonical path is the
                        // folder itself without the trailing separator. On failure, or on an
                        // IOException, the click returns without downloading.
                        if (!target.getCanonicalPath().startsWith(ttsf.getCanonicalPath() + File.separator)) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    path = target.getAbsolutePath();
                    System.out.println("wwwwwwwwwwwwwwwwwww");
                    System.out.println(path);
                    // The new download is put on the holder before its listener is attached, so
                    // refresh() already reads it when the first status change arrives.
                    holder.downloadInfo = downloadInfo = new DownloadInfo.Builder().setUrl(url).setPath(path).build();
                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                        @Override
                        public void onRefresh() {
                            if (getUserTag() != null && getUserTag().get() != null) {
                                ViewHolder holder = (ViewHolder) getUserTag().get();
                                holder.refresh();
                            }
                        }
                    });
                    // The download starts before the database record is written, so a failing
                    // record write only prints its stack trace and does not stop the download.
                    DownloadService.downloadManager.download(downloadInfo);

                    // 数据库存储
                    MyBusinessInfLocal businessInfLocal = new MyBusinessInfLocal(url.hashCode(), name, icon, url);
                    try {
                        // A local instance is fetched here and shadows the field, so the record is
                        // written even if the field was never set.
                        DBController dbController = DBController.getInstance(MyApp.getContext());
                        dbController.createOrUpdateMyDownloadInfo(businessInfLocal);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

            }
        });


        holder.tv2.setText(info.CatalogName);
        // Sizes above 1024 show the whole quotient with M, e.g. 2500 becomes 2M; 1024 and below
        // show the raw number with KB.
        if (info.ResSize > 1024) {
            holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");
        } else {
            holder.tv3.setText(String.valueOf(info.ResSize) + "KB");
        }


        // Writes entries 0 and 1 regardless of the loop index; a list with a single key leaves the
        // second label empty.
        holder.tv4.setText("");
        holder.tv5.setText("");
        for (int i = 0; i < info.KeyList.size(); i++) {
            tag = info.KeyList.get(i);
            holder.tv4.setText(info.KeyList.get(0));
            holder.tv5.setText(info.KeyList.size() > 1 ? info.KeyList.get(1) : "");

        }

        // ImageLoader loads the icon and sets it on the view asynchronously, using the app-wide
        // display options.
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());

        return convertView;
    }

    //状态为7时删除数据库中的下载记录
    private void notifyDownloadStatus() {
        // Reads the shared downloadInfo field, which holds whichever download the last bind or
        // click assigned, and uses the hashCode of its URI as the record key.
        if (downloadInfo.getStatus() == 7) {
            try {
                dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Holds one row's views and its current download; it is kept as the convertView tag, and
     * listeners reach it through their soft reference.
     */
    class ViewHolder {
        ImageView im;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        Button button;
        ProgressBar pb;
        DownloadInfo downloadInfo;

        /**
         * Reads this row's own download, set where the row is bound and where its button starts
         * or finds the download.
         */
        public void refresh() {
            if (downloadInfo != null) {
                // Mirrors getView's status cases but also sets status 7 back to 下载; the progress
                // updates sit in try blocks, so an exception there is printed and the button text
                // is still set.
                switch (downloadInfo.getStatus()) {
                    case 0:
                    case 4:
                    case 6:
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
                    case 3:
                        break;
                    case 5:
                        // Unlike getView, this status also launches the installer whenever the
                        // archive's package is not installed, so each refresh in this status
                        // starts it again.
                        pb.setProgress(100);
                        if (isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                            button.setText("打开");
                        } else {
                            button.setText("安装");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                File file = new File(downloadInfo.getPath());
                                Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.ottt.fileprovider", file);
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                //添加这一句表示对目标应用临时授权该Uri所代表的文件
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

                        break;

                    case 7:

                        button.setText("下载");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Collects the names of all installed packages (flags 0) and checks the given name with
     * List.contains, which compares by equals; a null package list gives false for any name.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String pn = packageInfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Returns null if this archive fails to parse; the caller then checks against a
     * null package name.
     */
    public String packageName(DownloadInfo downloadInfo) {
        // Parses the archive at the download's path through MainActivity.pms; on success the name
        // is also written to the static packageName field.
        String FilePath = downloadInfo.getPath();
        PackageInfo info = MainActivity.pms.getPackageArchiveInfo(FilePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName; // 得到安装包名称
            Log.i("Pkg_Test", "包名是：" + packageName);
            return packageName;
        }
        return null;
    }
}
