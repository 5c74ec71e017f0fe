/*
 * Binds KpyxBean.AppInfo rows into item_app_list views and ties each row's button to a
 * DownloadService download. getView looks up the row's download by the hash of its Address and
 * draws either the tags or a progress bar from its status. It then attaches a listener whose
 * onRefresh redraws the row through ViewHolder.refresh. The click handler resumes, pauses,
 * installs or launches an existing download, or starts a new one under DemoBox on external storage
 * and records it through DBController. Installed state is checked by reading the package name out
 * of the downloaded file and searching the installed package list.
 */
package com.beldedex.kuxiong.adapter;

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

import com.beldedex.kuxiong.MainActivity;
import com.beldedex.kuxiong.MyApp;
import com.beldedex.kuxiong.R;
import com.beldedex.kuxiong.bean.KpyxBean;
import com.beldedex.kuxiong.simple.callback.MyDownloadListener;
import com.beldedex.kuxiong.simple.db.DBController;
import com.beldedex.kuxiong.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private static boolean isDownLoading = true;
    /**
     * Shared by getView, the click handler, packageName() and notifyDownloadStatus; it holds
     * whichever download was looked up or built last, not one per row.
     */
    DownloadInfo downloadInfo;
    /**
     * Static, so every adapter instance shares it; packageName(String) resets it to null and then
     * fills it from the last archive it parsed, and the click handler's launch step reads it.
     */
    public static String packageName;
    KpyxBean.AppInfo info;
    String name;
    //获取图标
    String icon;
    String url;
    String path;
    String tag;

    /**
     * Backing list handed in by the caller and returned as is by getDatas; positions in getView
     * index straight into it.
     */
    private ArrayList<KpyxBean.AppInfo> datas;
    /**
     * Fetched again on every getView call; if getInstance throws, the field keeps its earlier
     * value.
     */
    private DBController dbController;

    TextView textView;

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
     * Caches the row's views and the DownloadInfo shown in it, so download callbacks can redraw
     * the row through refresh().
     */
    class ViewHolder {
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

        /**
         * Redraws the row from the current download status; it is called from the download
         * listeners' onRefresh and does nothing while no download is attached.
         */
        public void refresh() {
            if (downloadInfo != null) {
                switch (downloadInfo.getStatus()) {
                    case 0:
                    case 4:
                    case 6:
                        try {
                            pb.setVisibility(View.VISIBLE);
                            tv4.setVisibility(View.GONE);
                            tv5.setVisibility(View.GONE);
                            // Percentage of bytes done, e.g. progress 512 of size 2048 gives 25;
                            // the 100.0 makes the division floating point before the cast to int.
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
                    // Finished download: unlike getView, refresh does not only relabel but starts
                    // the system installer itself when the file's package is not yet installed.
                    case 5:
                        pb.setProgress(100);
                        if (!isAvilible(MyApp.getContext(), packageName(downloadInfo.getPath()))) {
                            button.setText("安装");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                File file = new File(downloadInfo.getPath());
                                Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.kuxiong.fileprovider", file);
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                                install.setDataAndType(apkUri, "application/vnd.android.package-archive");

                                MyApp.getContext().startActivity(install);
                            } else {
                                // Before N the plain file Uri is accepted; FLAG_ACTIVITY_NEW_TASK
                                // is set in both branches because the activity is started from the
                                // application context.
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setDataAndType(Uri.parse("file://" + downloadInfo.getPath()), "application/vnd.android.package-archive");
                                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MyApp.getContext().startActivity(install);
                            }
                        } else {
                            button.setText("打开");
                        }
                        break;
                    // Status 7 is handled only here; getView leaves the label of such a row
                    // unchanged.
                    case 7:
                        button.setText("下载");
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Refreshes the shared static download manager before any lookup below uses it.
        DownloadService.downloadManager = DownloadService.getDownloadManager(MyApp.getContext().getApplicationContext());

        try {
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final ViewHolder holder;
        // View recycling: a new row inflates its views once and parks the holder in the view's
        // tag, and a recycled row reuses that holder.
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

        // Downloads are keyed by the hashCode of the row's Address, the same key saved in
        // MyBusinessInfLocal when a download starts.
        downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        holder.downloadInfo = downloadInfo;
        if (downloadInfo != null) {
            // A listener is attached each time the row is bound so progress updates reach this
            // holder; the holder is held through a SoftReference.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {

                @Override
                public void onRefresh() {
                    // Skips the redraw when no tag was set or the soft reference has already been
                    // cleared.
                    if (getUserTag() == null || getUserTag().get() == null)
                        return;

                    ViewHolder h = (ViewHolder) getUserTag().get();

                    h.refresh();
                }
            });
        }
        // No download yet: show the tag labels and hide the progress bar.
        if (downloadInfo == null) {
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv5.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            System.out.println("走到这了");
        } else {
            System.out.println("--------------");
            // Same status grouping as refresh(): 0, 4 and 6 label 暂停 and 1 and 2 label 下载中, both
            // with progress shown, while 5 checks whether the package is installed.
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
                case 5:
                    holder.pb.setProgress(100);
                    // packageName() parses the APK at downloadInfo's path and also overwrites the
                    // static packageName.
                    if (!isAvilible(MyApp.getContext(), packageName())) {
                        holder.button.setText("安装");
                    } else {
                        holder.button.setText("打开");
                    }
                    break;
                default:
                    break;
            }
        }

        // 处理下载
        final ViewHolder holder1 = holder;
        // The handler reads the row's data by position at click time rather than from the shared
        // info field, which by then holds whichever row was bound last.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tags are hidden and the progress bar shown on any click, before the status is
                // examined.
                holder1.tv4.setVisibility(View.GONE);
                holder1.tv5.setVisibility(View.GONE);
                holder1.pb.setVisibility(View.VISIBLE);

                url = datas.get(position).Address;
                name = datas.get(position).resName;
                icon = datas.get(position).Img;
                // Looks the download up again at click time, since its status may have changed
                // after the row was bound.
                downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                if (downloadInfo != null) {
                    // The click acts on the status: 0, 4 and 6 resume, 1, 2 and 3 pause, and 5
                    // installs or opens the app.
                    switch (downloadInfo.getStatus()) {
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
                            if (!isAvilible(MyApp.getContext(), packageName())) {
                                holder1.button.setText("安装");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    File file = new File(downloadInfo.getPath());
                                    Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.kuxiong.fileprovider", file);
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");

                                    MyApp.getContext().startActivity(install);
                                } else {
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setDataAndType(Uri.parse("file://" + downloadInfo.getPath()), "application/vnd.android.package-archive");
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MyApp.getContext().startActivity(install);
                                }
                            } else {
                                holder1.button.setText("打开");
                                // Uses the static packageName that packageName() set during the
                                // isAvilible check just above; when there is no launch intent,
                                // nothing is started.
                                Intent intent = MainActivity.pms.getLaunchIntentForPackage(packageName);
                                if (intent != null) {
                                    MyApp.getContext().startActivity(intent);
                                }


                            }

                            break;
                        default:
                            break;
                    }

                } else {


                    // No download yet: the file goes to DemoBox on external storage, which is
                    // created on first use.
                    File ttsf = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "DemoBox");
                    if (!ttsf.exists()) {
                        ttsf.mkdirs();
                    }
                    String target = ttsf.getAbsolutePath().concat("/").concat(name);
                    // The file name comes from the row's resName; a name that resolves outside
                    // DemoBox, such as one containing '..', ends the click without downloading.
                    if (!isInsideDir(ttsf, new File(target))) {
                        return;
                    }
                    path = target;
                    System.out.println("wwwwwwwwwwwwwwwwwww");
                    System.out.println(path);

                    // The holder gets the new DownloadInfo before the listener is attached, so
                    // refresh() has something to draw on the first callback.
                    downloadInfo = new DownloadInfo.Builder().setUrl(url).setPath(path).build();
                    holder1.downloadInfo = downloadInfo;
                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder1)) {

                        @Override
                        public void onRefresh() {
                            if (getUserTag() == null || getUserTag().get() == null)
                                return;

                            ViewHolder h = (ViewHolder) getUserTag().get();

                            h.refresh();
                        }
                    });
                    DownloadService.downloadManager.download(downloadInfo);

                    // Records the download under url.hashCode(), the same key getView uses for
                    // lookup; a database error is only printed and the download still runs.
                    MyBusinessInfLocal my = new MyBusinessInfLocal(url.hashCode(), name, icon, url);
                    try {
                        DBController dbController = DBController.getInstance(MyApp.getContext());
                        dbController.createOrUpdateMyDownloadInfo(my);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

            }


        });

        holder.tv2.setText(info.CatalogName);

        //设置游戏大小
        if (info.ResSize > 1024) {
            holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");
        } else {
            holder.tv3.setText(String.valueOf(info.ResSize) + "KB");
        }

        // Only the first two keys are shown, in tv4 and tv5; later keys are ignored.
        for (int d = 0; d < info.KeyList.size(); d++) {
            tag = info.KeyList.get(d);
            if (d == 0) holder.tv4.setText(tag);
            if (d == 1) holder.tv5.setText(tag);
        }
        // ImageLoader loads the row's Img URL into the icon asynchronously, using the app's shared
        // display options.
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());
        return convertView;
    }

    /**
     * Canonical paths resolve '..' and symbolic links before comparing, and the trailing separator
     * keeps a sibling such as DemoBox2 from matching DemoBox; an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void notifyDownloadStatus() {
        // Removes the stored record of a download whose status is 7, using the hash of its Uri as
        // the key.
        if (downloadInfo.getStatus() == 7) {
            try {
                dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
            } catch (SQLException e) {
                e.printStackTrace();
            }


        }

    }

    //检查手机包名
    private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packinfo = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> pName = new ArrayList<String>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if (packinfo != null) {
            // Collects every installed package name, then checks membership; a null target, as
            // when the archive could not be parsed, is never found, so the row counts as not
            // installed.
            for (int i = 0; i < packinfo.size(); i++) {
                String pn = packinfo.get(i).packageName;
                pName.add(pn);
            }

        }

        //判断pName中是否有目标程序的包名，有TRUE，没有FALSE
        return pName.contains(packageName);
    }

    //读取apk安装包的包名
    public String packageName() {
        // Reads the package of whatever download the shared downloadInfo field holds at the time
        // of the call.
        return packageName(downloadInfo.getPath());
    }

    private String packageName(String FilePath) {
        // getPackageArchiveInfo parses the APK file itself; an unreadable or missing file gives
        // null info.
        PackageInfo info = MainActivity.pms.getPackageArchiveInfo(FilePath, PackageManager.GET_ACTIVITIES);
        // Reset first so a failed parse returns null instead of the previous archive's name.
        packageName = null;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;  //得到安装包名
            Log.i("Dev_Test", "包名是：" + packageName);
        }
        return packageName;
    }
}
