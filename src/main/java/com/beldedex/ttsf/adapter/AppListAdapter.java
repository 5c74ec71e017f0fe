/*
 * Binds KpyxBean.AppInfo items to item_app_list rows, and drives each row's button and progress
 * bar from a download task looked up by the hash code of the item's Address. getView finds the
 * task in the static DownloadService.downloadManager and attaches a MyDownloadListener. That
 * listener holds the row's ViewHolder through a SoftReference, so progress callbacks run
 * ViewHolder.refresh on that row. A click resumes, pauses, opens or installs according to the
 * numeric status. For an item with no task, a click creates one under AppDownloads on external
 * storage and records it through DBController. At status 5, the code reads the package name from
 * the downloaded archive and compares it with the installed packages to choose between open and
 * install.
 */
package com.beldedex.ttsf.adapter;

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

import com.beldedex.ttsf.MainActivity;
import com.beldedex.ttsf.MyApp;
import com.beldedex.ttsf.R;
import com.beldedex.ttsf.bean.KpyxBean;
import com.beldedex.ttsf.simple.callback.MyDownloadListener;
import com.beldedex.ttsf.simple.db.DBController;
import com.beldedex.ttsf.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表适配器
 */
public class AppListAdapter extends BaseAdapter {


    private static boolean isDownLoading = true;
    private ArrayList<KpyxBean.AppInfo> datas;
    /**
     * Fetched again on every getView call and used by notifyDownloadStatus to delete records.
     */
    private DBController dbController;
    /**
     * url, name, icon and path are scratch values written by the click handler from the clicked
     * position just before a new task is built; all rows share them, so each click overwrites
     * them.
     */
    String url;
    String name;
    String icon;
    String path;
    /**
     * The item of the last bound row; the next bind overwrites it, so the click handler reads
     * datas.get(position) instead.
     */
    KpyxBean.AppInfo info;
    String tag;
    /**
     * The task of the row last bound or clicked; each ViewHolder keeps its own copy because this
     * shared field changes with every bind and click.
     */
    DownloadInfo downloadInfo;

    TextView textView;

    /**
     * Keeps a reference to the caller's list rather than a copy, and getDatas hands back that same
     * list.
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
        // The row id is simply the position, so it changes when items move in the list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Looks up the manager on every bind and stores it in the static field that the lookups
        // and the click handler below read.
        DownloadService.downloadManager = DownloadService.getDownloadManager(MyApp.getContext().getApplicationContext());
        try {
            // A SQLException is only logged, which leaves the field with its previous value, or
            // null on the first bind.
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }


        ViewHolder holder;

        // Inflates a row only when there is no view to recycle; otherwise it reuses the holder
        // stored in the view's tag.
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

        // The task id is the hash code of the item's Address, the same key the click handler uses
        // for lookup and that the database record gets as its id.
        downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        // Keeping the task on the holder lets refresh() work on this row's own task after the
        // adapter-wide field has moved on to another row.
        holder.downloadInfo = downloadInfo;

        // A final copy of the holder for use by the anonymous listener classes below.
        final ViewHolder holder1 = holder;

        //已有下载任务时重新绑定监听，刷新当前条目
        if (downloadInfo != null)
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder1)) {
                @Override
                public void onRefresh() {
                    // The holder is held softly, so the callback does nothing once the holder has
                    // been reclaimed.
                    if (getUserTag() != null && getUserTag().get() != null) {
                        ViewHolder viewHolder = (ViewHolder) getUserTag().get();
                        viewHolder.refresh();
                    }

                }
            });


        // With no task, the row returns to its idle look: download label, tags visible, progress
        // bar hidden.
        if (downloadInfo == null) {
            holder.button.setText("下载");
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv5.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            System.out.println("走到这了");

        } else {
            System.out.println("--------------");
            // Statuses 0, 4 and 6 show 暂停, 1 and 2 show 下载中, and 5 shows full progress. Any other
            // status, such as 3 or 7, leaves the button text and bar as the recycled view last had
            // them.
            switch (downloadInfo.getStatus()) {
                case 0:
                case 4:
                case 6:
                    holder.tv4.setVisibility(View.GONE);
                    holder.tv5.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    // Double arithmetic keeps small fractions: progress 2500 of size 10000 gives
                    // 25. A size of 0 gives Infinity or NaN, which the int cast turns into
                    // Integer.MAX_VALUE or 0.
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
                case 5:
                    holder.pb.setProgress(100);
                    // packageName(downloadInfo) reads the archive at the task's path to decide
                    // between open and install.
                    if (isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                        holder.button.setText("打开");
                    } else {
                        holder.button.setText("安装");
                    }
                    break;
            }
        }

        // Set on every bind, replacing the listener a recycled button had for its previous
        // position.
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The tags hide and the bar shows as soon as the button is clicked, before the
                // status is known, even when the click ends up opening or installing.
                holder1.tv4.setVisibility(View.GONE);
                holder1.tv5.setVisibility(View.GONE);
                holder1.pb.setVisibility(View.VISIBLE);

                // Values come from the list as it is at click time, not from the bound item.
                url = datas.get(position).Address;
                name = datas.get(position).resName;
                icon = datas.get(position).Img;

                // Looked up again so that a task created since the row was bound is found, rather
                // than a second one being started.
                downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                holder1.downloadInfo = downloadInfo;

                if (downloadInfo != null) {

                    // Statuses 0, 4 and 6 resume, 1, 2 and 3 pause, and 5 opens or installs. Any
                    // other status changes nothing beyond the visibility set above.
                    switch (downloadInfo.getStatus()) {

                        case 0:
                        case 4:
                        case 6:
                            //继续
                            holder1.button.setText("暂停");
                            DownloadService.downloadManager.resume(downloadInfo);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            //暂停
                            System.out.println("9836264273");
                            holder1.button.setText("下载中");
                            DownloadService.downloadManager.pause(downloadInfo);
                            break;

                        case 5:
                            System.out.println(" 运行一下啊");
                            //运行
                            if (isAvilible(MyApp.getContext(), packageName(downloadInfo))) {
                                holder1.button.setText("打开");
                                // 通过包名获取要跳转的app的主页意图
                                Intent intent = MainActivity.pms.getLaunchIntentForPackage(packageName);
                                // getLaunchIntentForPackage returns null for a package with no
                                // launchable activity, and then nothing is started.
                                if (intent != null) {
                                    //这里就会直接打开该应用
                                    MyApp.getContext().startActivity(intent);
                                }
                            } else {
                                //安装
                                holder1.button.setText("安装");
                                if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                                    File file = new File(downloadInfo.getPath());
                                    //参数1 上下文, 参数2 Provider主机地址, 和配置文件中保持一致 参数3 共享的文件
                                    Uri apkUri =
                                            FileProvider.getUriForFile(MyApp.getContext(), "com.2265tstf.fileprovider", file);
                                    //由于没有在Activity环境下启动Activity,设置下面的标签
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    //数据类型
                                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    MyApp.getContext().startActivity(install);
                                } else {//7.0以下
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setDataAndType(
                                            Uri.parse("file://" + downloadInfo.getPath()), "application/vnd.android.package-archive");
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果不加，点击完成不会启动新应用
                                    MyApp.getContext().startActivity(install);
                                }
                            }

                            break;
                    }


                } else {


                    // New tasks are saved as AppDownloads/<resName> on external storage; the
                    // result of mkdirs is not checked.
                    File file_up = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "AppDownloads");
                    if (!file_up.exists()) {
                        file_up.mkdirs();
                    }
                    String targetPath = file_up.getAbsolutePath().concat("/").concat(name);
                    // Canonical paths resolve "..", so a name such as "../x.apk" points outside
                    // AppDownloads and the click stops here without creating a task, although the
                    // tags are already hidden.
                    if (!isInsideFolder(file_up, new File(targetPath))) {
                        return;
                    }
                    path = targetPath;
                    System.out.println("wwwwwwwwwwwwwwwwwww");
                    System.out.println(path);
                    //创建下载信息
                    downloadInfo = new DownloadInfo.Builder().setUrl(url)
                            .setPath(path).build();
                    holder1.downloadInfo = downloadInfo;

                    // The listener is set before download() so that the task carries it from the
                    // moment the manager receives it.
                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder1)) {
                        @Override
                        public void onRefresh() {
                            if (getUserTag() != null && getUserTag().get() != null) {
                                ViewHolder viewHolder = (ViewHolder) getUserTag().get();
                                viewHolder.refresh();
                            }

                        }
                    });

                    DownloadService.downloadManager.download(downloadInfo);

                    // The record's id is url.hashCode(), the same key that getDownloadById uses,
                    // stored along with the name, icon and URL.
                    MyBusinessInfLocal myBusinessInfLocal = new MyBusinessInfLocal(url.hashCode(), name, icon, url);

                    try {
                        // This local instance shadows the field; on SQLException the download
                        // keeps running without a record.
                        DBController dbController = DBController.getInstance(MyApp.getContext());
                        dbController.createOrUpdateMyDownloadInfo(myBusinessInfLocal);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
        });


        holder.tv2.setText(info.CatalogName);
        // Integer division rounds the size down: 2560 shows "2M", while exactly 1024 stays
        // "1024KB".
        if (info.ResSize > 1024) {
            holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");
        } else {
            holder.tv3.setText(String.valueOf(info.ResSize) + "KB");
        }

        // Every pass writes the first two tags; a list with fewer than two entries leaves the
        // second label empty.
        holder.tv4.setText("");
        holder.tv5.setText("");
        // The loop body does not depend on d, so one pass gives the same result as many; an empty
        // KeyList skips the loop and leaves both labels cleared.
        for (int d = 0; d < info.KeyList.size(); d++) {
            tag = info.KeyList.get(d);
            holder.tv4.setText(info.KeyList.get(0));
            holder.tv5.setText(info.KeyList.size() > 1 ? info.KeyList.get(1) : "");
        }
        // Loads asynchronously into the possibly recycled ImageView, using the app-wide display
        // options.
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());
        return convertView;
    }


    /**
     * Row view cache; refresh() reads the row's own downloadInfo, set where the row is bound or
     * its button finds or starts a download.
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
         * Repeats getView's status mapping for this row's task. At status 5, when the package is
         * not installed, each call also launches the installer. Status 7 resets the label to 下载
         * but leaves the bar and tags as they are.
         */
        public void refresh() {

            if (downloadInfo != null) {
                switch (downloadInfo.getStatus()) {
                    case 0:
                    case 4:
                    case 6:
                        // Failures while updating the views or progress are only logged, so the
                        // button label below is still set.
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
                        pb.setProgress(100);

                        // packageName(downloadInfo) reads this row's archive, and a null result
                        // makes the row show 安装.
                        if (isAvilible(MyApp.getContext(), packageName(downloadInfo))) {

                            button.setText("打开");
                        } else {

                            button.setText("安装");

                            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                                // Uses the path of the row's own download.
                                File file = new File(downloadInfo.getPath());
                                //参数1 上下文, 参数2 Provider主机地址, 和配置文件中保持一致 参数3 共享的文件
                                Uri apkUri =
                                        FileProvider.getUriForFile(MyApp.getContext(), "com.2265tstf.fileprovider", file);
                                //由于没有在Activity环境下启动Activity,设置下面的标签
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                //数据类型
                                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                MyApp.getContext().startActivity(install);
                            } else {//7.0以下
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setDataAndType(
                                        Uri.parse("file://" + downloadInfo.getPath()), "application/vnd.android.package-archive");
                                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果不加，点击完成不会启动新应用
                                MyApp.getContext().startActivity(install);
                            }
                        }

                        break;
                    case 7:
                        button.setText("下载");
                        break;
                }
            }
        }
    }

    /***
     *下载状态为7时，从数据库中移除该下载记录
     */
    private void notifyDownloadStatus() {
        // Acts on the adapter-wide downloadInfo field, the task of the row last bound or clicked,
        // and deletes the record keyed by the hash of its URI.
        if (downloadInfo.getStatus() == 7) {
            try {
                dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The trailing separator keeps a sibling folder from matching: with base /sdcard/AppDownloads,
     * /sdcard/AppDownloads/a.apk passes but /sdcard/AppDownloadsX/a.apk fails. A target equal to
     * the base, as from an empty name, also fails. An IOException gives false.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Collects the names of all installed packages on each call and checks membership with
     * List.contains, a linear scan.
     */
    private boolean isAvilible(Context context, String packageName) {
        // 获取包的管理者
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packinfo = packageManager.getInstalledPackages(0);
        // 存储所有已安装程序的包名
        List<String> pName = new ArrayList<String>();
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (packinfo != null) {
            for (int i = 0; i < packinfo.size(); i++) {
                String pn = packinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
        return pName.contains(packageName);
    }

    /**
     * Static, so every adapter instance shares it. It keeps the last name read from a readable
     * archive, and the click handler's launch lookup reads it.
     */
    public static String packageName;

    public String packageName(DownloadInfo downloadInfo) {

        // Uses the PackageManager held statically by MainActivity, so MainActivity.pms must be set
        // before any row at status 5 is bound, clicked or refreshed.
        String FilePath = downloadInfo.getPath();
        /**
         * 根据文件路径，获取apk包的信息
         *
         * PackageManager.GET_ACTIVITIES == 1,
         * PackageManager.GET_ACTIVITIES表示返回的是Activity的信息
         */
        PackageInfo info = MainActivity.pms
                .getPackageArchiveInfo(FilePath, PackageManager.GET_ACTIVITIES);
        // getPackageArchiveInfo returns null for a missing or unreadable archive, which leaves
        // packageName unchanged and gives null back.
        if (info != null) {
            //ApplicationInfo包含了安装包的一些信息
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;  //得到包名
            Log.i("Sample_Test", "包名是：" + packageName);
        }
        return info != null ? packageName : null;
    }
}
