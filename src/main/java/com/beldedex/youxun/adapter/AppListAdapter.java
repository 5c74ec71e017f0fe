/*
 * Binds app entries into list rows and lets each row's button drive its download. getView looks
 * the row's download up in the shared download manager by the hash of the item's address, then
 * draws tags, a progress bar and a button label from its status. A click resumes, pauses,
 * installs, opens or starts a new download, saving the archive under a folder on external storage
 * and storing a local record under the same hash. Download listeners keep the row's ViewHolder
 * through a soft reference and call its refresh() to redraw. packageName() must run before the
 * static packageName field is read.
 */
package com.beldedex.youxun.adapter;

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

import com.beldedex.youxun.MainActivity;
import com.beldedex.youxun.MyApp;
import com.beldedex.youxun.R;
import com.beldedex.youxun.bean.KpyxBean;
import com.beldedex.youxun.simple.callback.MyDownloadListener;
import com.beldedex.youxun.simple.db.DBController;
import com.beldedex.youxun.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    String tag;
    KpyxBean.AppInfo info;
    private static boolean isDownLoading = true;
    /**
     * Set as a side effect of packageName(DownloadInfo) and read by the click handler's launch
     * step, so it holds the package of the archive parsed last; a failed parse leaves the previous
     * value in place.
     */
    public static String packageName;

    private ArrayList<KpyxBean.AppInfo> datas;
    /**
     * Like info, this is overwritten by every bind and every click, so it only describes the row
     * touched last; the click handler looks its download up again rather than relying on it.
     */
    DownloadInfo downloadInfo;

    private DBController dbController;


    /**
     * The list is held by reference and getDatas returns that same list, so callers that change it
     * must notify the adapter themselves.
     */
    public AppListAdapter(ArrayList<KpyxBean.AppInfo> datas) {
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

    /**
     * Scratch values shared by all rows; each click overwrites them before use, so they only hold
     * the last clicked item's data.
     */
    String path;
    String url;
    String name;
    String icon;


    TextView textView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The static manager is fetched again on each bind, before any lookup below reads it.
        DownloadService.downloadManager = DownloadService.getDownloadManager(MyApp.getContext().getApplicationContext());

        // A SQLException is only printed, leaving dbController as it was; it is read only by
        // notifyDownloadStatus.
        try {
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }


        AppListAdapter.ViewHolder holder;

        // Holder pattern: views are looked up once when a row is inflated, and a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder = new AppListAdapter.ViewHolder();
            holder.button = convertView.findViewById(R.id.button);
            holder.im = convertView.findViewById(R.id.iv);
            holder.tv1 = convertView.findViewById(R.id.tv_name);
            holder.tv2 = convertView.findViewById(R.id.tv_banben);
            holder.tv3 = convertView.findViewById(R.id.tv_size);
            holder.tv4 = convertView.findViewById(R.id.biaoqian1);
            holder.tv5 = convertView.findViewById(R.id.biaoqian2);
            holder.tv6 = convertView.findViewById(R.id.biaoqian3);
            holder.pb = convertView.findViewById(R.id.pb);
            convertView.setTag(holder);
        } else {
            holder = (AppListAdapter.ViewHolder) convertView.getTag();
        }

        info = datas.get(position);


        holder.tv1.setText(info.resName);


        // Downloads are keyed by the String hashCode of the item's address; the click handler
        // stores its local record under the same key, so a rebound row finds its existing
        // download.
        downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        holder.downloadInfo = downloadInfo;


        if (downloadInfo != null) {
            // The listener reaches the holder only through a SoftReference, and onRefresh skips
            // the redraw once that reference is cleared. refresh() reads holder.downloadInfo,
            // which each bind resets to the row's current download.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {


                @Override
                public void onRefresh() {
                    if (getUserTag() != null && getUserTag().get() != null) {
                        AppListAdapter.ViewHolder viewHolder = (AppListAdapter.ViewHolder) getUserTag().get();
                        viewHolder.refresh();
                    }
                }
            });
        }

        // No download yet: tag labels stay visible and the progress bar is hidden.
        if (downloadInfo == null) {
            holder.button.setText("下载");
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv5.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            System.out.println("走到这了");
        } else {

            System.out.println("--------------");
            // Statuses 0, 4 and 6 show the pause label and 1 and 2 the downloading label, both
            // hiding the tags and showing the bar. Progress is computed in double: 512 of 2048
            // gives 512 * 100.0 / 2048 = 25. A size of 0 cannot throw here, because double
            // division yields NaN or Infinity.
            switch (downloadInfo.getStatus()) {
                case 0:
                case 4:
                case 6:
                    holder.tv4.setVisibility(View.GONE);
                    holder.tv5.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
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
                // Status 5 fills the bar and picks the open or install label by whether the
                // archive's package is installed; binding itself starts nothing.
                case 5:
                    holder.pb.setProgress(100);
                    if (isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                        holder.button.setText("打开");
                        break;
                    } else {
                        holder.button.setText("安装");
                    }

                    break;

                default:
                    break;

            }
        }


        // A new listener is attached on each bind. It reads the item by position and looks its
        // download up again, since the status may have changed after binding.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tags are hidden and the bar is shown before any branch runs, including the early
                // return further down.
                holder.tv4.setVisibility(View.GONE);
                holder.tv5.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                url = datas.get(position).Address;
                name = datas.get(position).resName;
                icon = datas.get(position).Img;

                downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                holder.downloadInfo = downloadInfo;

                if (downloadInfo != null) {

                    // Clicks by status: 0, 4 and 6 resume; 1, 2 and 3 pause; 5 opens or installs;
                    // other statuses do nothing. The label is set at once, and later changes
                    // arrive through refresh().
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

                        case 5:
                            System.out.println(" 运行一下啊");
                            // packageName(downloadInfo) stores the archive's package in the static
                            // field as it returns it, and the launch intent below reads that
                            // field. Swapping these calls would launch whichever package was
                            // parsed before.
                            if (isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                                holder.button.setText("打开");
                                Intent intent = MainActivity.pms.getLaunchIntentForPackage(packageName);
                                // A package without a launchable activity gives a null intent, and
                                // then nothing starts.
                                if (intent != null) {
                                    MyApp.getContext().startActivity(intent);
                                }
                            } else {
                                holder.button.setText("安装");

                                if (Build.VERSION.SDK_INT >= 24) {
                                    File file = new File(downloadInfo.getPath());
                                    Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.youxun.fileprovider", file);
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    MyApp.getContext().startActivity(install);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse("file://" + downloadInfo.getPath()), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MyApp.getContext().startActivity(intent);
                                }
                            }
                            break;
                        default:

                            break;

                    }
                } else {


                    // First click for this item: the archive goes into a fixed folder at the root
                    // of external storage, which is created when absent.
                    File ttsf = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "2265游戏盒");
                    if (!ttsf.exists()) {
                        ttsf.mkdirs();
                    }
                    // The item name becomes the file name, so it is resolved canonically first. A
                    // name that leaves the folder, such as one starting with ../, ends the click
                    // without downloading.
                    if (!isInsideFolder(ttsf, new File(ttsf, name))) {
                        return;
                    }
                    path = ttsf.getAbsolutePath().concat("/").concat(name);

                    System.out.println("wwwwwwwwwwwwwwwwwww");
                    System.out.println(path);

                    // The listener is attached before download() is called, so updates raised once
                    // the download starts can reach the row.
                    downloadInfo = new DownloadInfo.Builder().setUrl(url).setPath(path).build();
                    holder.downloadInfo = downloadInfo;
                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {

                        @Override
                        public void onRefresh() {
                            if (getUserTag() != null && getUserTag().get() != null) {
                                AppListAdapter.ViewHolder viewHolder = (AppListAdapter.ViewHolder) getUserTag().get();
                                viewHolder.refresh();
                            }
                        }
                    });
                    DownloadService.downloadManager.download(downloadInfo);
                    // The local record holds name, icon and address under the same address hash
                    // used for lookups. A SQLException is printed and the download already started
                    // goes on.
                    MyBusinessInfLocal info2 = new MyBusinessInfLocal(url.hashCode(), name, icon, url);


                    try {
                        DBController dbController = DBController.getInstance(MyApp.getContext());
                        dbController.createOrUpdateMyDownloadInfo(info2);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        holder.tv2.setText(info.CatalogName);
        // Sizes above 1024 are divided by 1024 and get an M suffix; smaller values keep a KB
        // suffix, so exactly 1024 still reads as KB.
        if (info.ResSize > 1024) {
            holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");
        } else {
            holder.tv3.setText(String.valueOf(info.ResSize) + "KB");
        }

        // Cleared first because the holder may come from a recycled row; an empty KeyList leaves
        // both tags blank.
        holder.tv4.setText("");
        holder.tv5.setText("");
        // Every pass writes the same values, so the result is the first key in tv4 and the second,
        // if present, in tv5, while tag ends as the last key.
        for (int d = 0; d < info.KeyList.size(); d++) {
            tag = info.KeyList.get(d);
            holder.tv4.setText(info.KeyList.get(0));
            holder.tv5.setText(info.KeyList.size() > 1 ? info.KeyList.get(1) : "");
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());


        return convertView;
    }

    /**
     * Canonical paths resolve . and .. segments, and the trailing separator stops a sibling such
     * as base2 from matching base. The file must lie strictly below base, so base itself fails,
     * and an IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Status 7 deletes the local record stored under the hash of the download's URI, and other
     * statuses keep it. It uses the dbController fetched in getView.
     */
    private void notifyDownloadStatus() {
        if (downloadInfo.getStatus() == 7) {
            try {
                dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Holds a row's views and the download it currently shows, so listener callbacks can repaint
     * without knowing the position.
     */
    class ViewHolder {
        Button button;
        public ImageView im;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        ProgressBar pb;
        DownloadInfo downloadInfo;

        /**
         * Redraws from downloadInfo alone and is called by the listeners set in getView; without a
         * download there is nothing to draw.
         */
        public void refresh() {
            if (downloadInfo == null) {
                return;
            }

            switch (downloadInfo.getStatus()) {
                case 0:
                case 4:
                case 6:
                    // The drawing is wrapped in a try block, so an exception is printed and the
                    // label below is still set.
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
                case 5:

                    // In status 5, each refresh that finds the package not installed also launches
                    // the installer, in the same way as the click handler.
                    pb.setProgress(100);
                    if (isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                        button.setText("打开");

                        break;

                    } else {
                        button.setText("安装");
                        if (Build.VERSION.SDK_INT >= 24) {
                            File file = new File(downloadInfo.getPath());
                            Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.youxun.fileprovider", file);
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            MyApp.getContext().startActivity(install);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + downloadInfo.getPath()), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApp.getContext().startActivity(intent);
                        }

                    }


                    break;


                // Status 7 puts the button back to the download label; getView has no case for 7
                // and leaves the label unchanged for it.
                case 7:
                    button.setText("下载");

                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Collects the names of all installed packages and tests membership, so the cost grows with
     * the number of installed packages. A null name, as packageName returns for an unreadable
     * archive, yields false.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息


        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从packageInfos中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pn = packageInfos.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

//根据apk文件路径 获取包名 然后根据上面的 isAvilible（）方法 来判断本地是否安装

    public String packageName(DownloadInfo downloadInfo) {

        // Reads the package from the downloaded archive file, not from an installed app. On
        // success it also stores the name in the static packageName field; it returns null when
        // the archive cannot be parsed.
        String FilePath = downloadInfo.getPath();

        PackageInfo info = MainActivity.pms.getPackageArchiveInfo(FilePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;  //得到安装包名称
            Log.i("Abel_Test", "包名是：" + packageName);
        }
        return info != null ? packageName : null;
    }


}
