/*
 * Binds a list of app entries to rows that pair item details with a button driven by a shared
 * download manager. getView looks up each item's download by the hash code of its address, draws
 * the row from that download's status, and attaches a click handler that resumes, pauses,
 * installs, opens or starts a download. Each bound download gets a listener that holds the row's
 * ViewHolder softly and whose refresh redraws the row. Installed-state checks write the archive's
 * package name into the static packageName field, which the open action reads later.
 */
package com.beldedex.stnn.adapter;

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

import com.beldedex.stnn.MainActivity;
import com.beldedex.stnn.MyApp;
import com.beldedex.stnn.R;
import com.beldedex.stnn.bean.KpyxBean;
import com.beldedex.stnn.simple.callback.MyDownloadListener;
import com.beldedex.stnn.simple.db.DBController;
import com.beldedex.stnn.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class  AppListAdapter extends BaseAdapter {
    /**
     * Backing list, also returned by getDatas; the item count and positions come straight from it.
     */
    private ArrayList<KpyxBean.AppInfo> datas;
    /**
     * Item most recently bound by getView; every bind overwrites it, so click handlers reread
     * datas at their own position instead.
     */
    KpyxBean.AppInfo info;
    private static boolean isDownLoading = true;
    private DBController dbController;
    /**
     * url, name and icon are set by the click handler from the clicked item just before it builds
     * a new download, so they hold the last click's values.
     */
    String url;
    String name;
    String icon;
    String path;
    /**
     * Download most recently looked up by getView or a click; notifyDownloadStatus reads it.
     */
    DownloadInfo downloadInfo;

    String tag;
    /**
     * Written as a side effect of packageName(DownloadInfo); the open action launches whatever
     * package was stored here last.
     */
    public static String packageName;

    /**
     * Keeps the caller's list itself rather than a copy, so changes to it show after
     * notifyDataSetChanged.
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

    TextView textView;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Fetched on every bind and stored in the static field that the rest of this class calls
        // through.
        DownloadService.downloadManager = DownloadService.getDownloadManager(MyApp.getContext().getApplicationContext());

        // On SQLException the trace is printed and dbController keeps its previous value, which is
        // null before the first success.
        try {
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final ViewHolder holder;
        // Only a new row is inflated and its child views cached; a recycled row reuses the
        // ViewHolder from its tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder = new ViewHolder();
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
            holder = (ViewHolder) convertView.getTag();
        }
        info = datas.get(position);

        holder.tv1.setText(info.resName);
        // The download is keyed by the hash code of the address string, the same number the click
        // handler uses for the stored MyBusinessInfLocal record; null means no download exists for
        // this item.
        downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        // Rebinding matters for recycled rows, because refresh must read this row's download and
        // not the one the view showed before.
        holder.downloadInfo = downloadInfo;
        if (downloadInfo != null) {
            // The holder is held through a SoftReference, so once it is cleared onRefresh returns
            // without drawing anything.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                @Override
                public void onRefresh() {
                    if (getUserTag() == null || getUserTag().get() == null) return;
                    ViewHolder holder = (ViewHolder) getUserTag().get();
                    holder.refresh();
                }
            });
        }
        // With no download the tags come back and the progress bar is hidden, undoing what a
        // recycled row may have shown.
        if (downloadInfo == null) {
            holder.button.setText("下载");
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv5.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            System.out.println("走到这了");
        } else {
            System.out.println("--------------");
            // status codes as reported by DownloadInfo.getStatus()
            switch (downloadInfo.getStatus()) {
                case 0:
                case 4:
                case 6:
                    holder.tv4.setVisibility(View.GONE);
                    holder.tv5.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    // Percentage in double arithmetic, e.g. progress 512 of size 2048 gives 25; a
                    // zero size throws nothing, and the int cast turns NaN into 0.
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
                // Progress is set to full, and the label depends on whether the archive's package
                // is already installed; packageName returns null for an unreadable archive, which
                // counts as not installed.
                case 5:
                    holder.pb.setProgress(100);
                    if (!isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                        holder.button.setText("安装");
                    } else {
                        holder.button.setText("打开");

                    }
                    break;
                default:
                    break;

            }
        }
        // Final copy so the anonymous click listener can reach the holder.
        final ViewHolder holder1 = holder;
        holder.button.setOnClickListener(new View.OnClickListener() {
            Intent intent;
            @Override
            public void onClick(View view) {
                holder1.tv4.setVisibility(View.GONE);
                holder1.tv5.setVisibility(View.GONE);
                holder1.pb.setVisibility(View.VISIBLE);
                // Item values are reread at click time by position, since the info field points at
                // whichever row was bound last.
                url = datas.get(position).Address;
                name = datas.get(position).resName;
                icon = datas.get(position).Img;
                // Looked up again because the download may have been created or changed since the
                // row was drawn.
                downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                holder1.downloadInfo = downloadInfo;
                if (downloadInfo != null) {

                    switch (downloadInfo.getStatus()) {
                        // Statuses 0, 4 and 6 resume the download, while 1, 2 and 3 pause it.
                        case 0:
                        case 4:
                        case 6:
                            holder1.button.setText("暂停");
                            DownloadService.downloadManager.resume(downloadInfo);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            System.out.println("9836264273");
                            holder1.button.setText("下载中");
                            DownloadService.downloadManager.pause(downloadInfo);
                            break;
                        case 5:
                            System.out.println(" 运行一下啊");
                            if (!isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                                holder1.button.setText("安装");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    File file = new File(downloadInfo.getPath());
                                    Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.stnn.fileprovider", file);
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK is required because the intent is started from the
                                    // application context, not from an Activity.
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

                            } else {
                                holder1.button.setText("打开");
                                // Relies on the static packageName written by the
                                // packageName(downloadInfo) call in the condition just above.
                                intent = MainActivity.pms.getLaunchIntentForPackage(packageName);
                                if (intent != null) {
                                    MyApp.getContext().startActivity(intent);
                                }
                            }
                            break;
                        default:
                            break;

                    }
                } else {
                    // No download exists yet, so a target path is built inside a fixed folder on
                    // external storage, and the folder is created first.
                    File ttsf = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "2265游戏盒");
                    if (!ttsf.exists()) {
                        ttsf.mkdirs();
                    }
                    // The file name is the item's resName, appended after a slash.
                    String target = ttsf.getAbsolutePath().concat("/").concat(name);
                    // A name that resolves outside the folder, such as one containing "../", makes
                    // the click stop after the view changes already made.
                    if (!isInsideFolder(ttsf, new File(target))) {
                        return;
                    }
                    path = target;
                    System.out.println("wwwwwwwwwwwwwwwwwww");
                    System.out.println(path);
                    downloadInfo = new DownloadInfo.Builder().setUrl(url)
                            .setPath(path)
                            .build();
                    holder1.downloadInfo = downloadInfo;
                    // Same soft-referenced listener as in getView, so progress on the new download
                    // redraws this holder.
                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder1)) {
                        @Override
                        public void onRefresh() {
                            if (getUserTag() == null || getUserTag().get() == null) return;
                            ViewHolder holder2 = (ViewHolder) getUserTag().get();
                            holder2.refresh();
                        }
                    });
                    DownloadService.downloadManager.download(downloadInfo);

                    // The item is stored under url.hashCode(), the same number getView passes to
                    // getDownloadById.
                    MyBusinessInfLocal mb = new MyBusinessInfLocal(url.hashCode(), name, icon, url);

                    try {
                        // A local DBController is fetched here; a SQLException is only printed,
                        // and the download already started keeps running.
                        DBController dbController = DBController.getInstance(MyApp.getContext());
                        dbController.createOrUpdateMyDownloadInfo(mb);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        holder.tv2.setText(info.CatalogName);

        // Sizes above 1024 are divided by 1024 using integer division and labelled M: 2560 shows
        // as 2M, while 1024 itself stays 1024KB.
        if (info.ResSize > 1024) {
            holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");
        } else {
            holder.tv3.setText(String.valueOf(info.ResSize) + "KB");
        }
        // Tags are cleared first, since an empty KeyList skips the loop and a recycled row would
        // otherwise keep its old tags.
        holder.tv4.setText("");
        holder.tv5.setText("");
        // Every pass writes the same two values, so tv4 ends with the first key and tv5 with the
        // second or a blank; the tag field ends holding the last key.
        for (int d = 0; d < datas.get(position).KeyList.size(); d++) {
            tag = datas.get(position).KeyList.get(d);
            holder.tv4.setText(datas.get(position).KeyList.get(0));
            holder.tv5.setText(datas.get(position).KeyList.size() > 1 ? datas.get(position).KeyList.get(1) : "");
        }
        ImageLoader.getInstance().displayImage(datas.get(position).Img, holder.im, MyApp.MyDisplayImageOptions());
        return convertView;
    }

    /**
     * Removes the stored record for the current download when its status is 7, using the
     * dbController set in getView and the downloadInfo field as last assigned.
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
     * Child views of one row plus the download bound to it; refresh redraws the row from that
     * download's status.
     */
    class ViewHolder {
        ImageView im;
        Button button;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        ProgressBar pb;
        DownloadInfo downloadInfo;

        /**
         * Called from the download listener; follows the same status cases as getView, and also
         * maps status 7 back to the plain download label.
         */
        public void refresh() {
            if (downloadInfo != null) {
                switch (downloadInfo.getStatus()) {
                    case 0:
                    case 4:
                    case 6:
                        // Exceptions while updating visibility or progress are printed, and the
                        // label below is still set.
                        try {
                            pb.setVisibility(View.VISIBLE);
                            tv4.setVisibility(View.GONE);
                            tv5.setVisibility(View.GONE);
                            pb.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                        }catch (Exception e) {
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
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        button.setText("下载中");
                        break;
                    case 5:
                        pb.setProgress(100);
                        // Unlike getView, a refresh that sees status 5 for a package that is not
                        // installed starts the install intent itself, not just the label.
                        if (!isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                            button.setText("安装");
                            if (Build.VERSION.SDK_INT >= 24) {
                                File file = new File(downloadInfo.getPath());
                                Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.stnn.fileprovider", file);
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

                        } else {
                            button.setText("打开");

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
     * Compares canonical paths, so ".." segments and symlinks are resolved first. A separator is
     * appended to the base so that a sibling such as /sdcard/box2/x does not pass for /sdcard/box;
     * an IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Collects every installed package name and checks membership; a null name is never in the
     * list, so it reads as not installed.
     */
    private boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // 判断packageName是否在packageNames中
        return packageNames.contains(packageName);
    }
    /**
     * Reads the package name from the archive at the download's path. On success it also stores
     * the name in the static packageName field; on failure it returns null and leaves that field
     * as it was.
     */
    public String packageName(DownloadInfo downloadInfo) {
        //获取包管理器
        String FilePath = downloadInfo.getPath();
        PackageInfo packageInfo = MainActivity.pms.getPackageArchiveInfo(FilePath,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            packageName = appInfo.packageName;  //得到安装包名称
            Log.i("Abel_Test","包名是：" + packageName);
        }
        return packageInfo != null ? packageName : null;
    }
}
