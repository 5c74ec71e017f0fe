/*
 * Binds KpyxBean.AppInfo items to item_app_list rows and ties each row to a download in
 * DownloadService.downloadManager, found by the hash code of the row's Address. getView fills the
 * texts and attaches a MyDownloadListener that calls ViewHolder.refresh through a SoftReference.
 * It then sets the button from the download status. The button's click starts, resumes or pauses a
 * download, or installs or opens the downloaded APK at status 5. Downloaded archives are parsed
 * with MainActivity.pms to get a package name, which is written to the static packageName field
 * and checked against the installed packages. The adapter-level fields url, name, icon, path, info
 * and downloadInfo are shared by all rows and overwritten by each getView call or click.
 */
package com.beldedex.duobao.adapter;

import android.annotation.SuppressLint;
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

import com.beldedex.duobao.MainActivity;
import com.beldedex.duobao.MyApp;
import com.beldedex.duobao.R;
import com.beldedex.duobao.bean.KpyxBean;
import com.beldedex.duobao.simple.callback.MyDownloadListener;
import com.beldedex.duobao.simple.db.DBController;
import com.beldedex.duobao.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    /**
     * Set by the click handler from the clicked row just before they are used, so they hold
     * whichever row was clicked last.
     */
    String url;
    String name;
    String icon;
    /**
     * Last download looked up or created by getView or a click; packageName() reads it, so its
     * result follows whichever row assigned it last.
     */
    DownloadInfo downloadInfo;
    private ArrayList<KpyxBean.AppInfo> datas;
    private static boolean isDownLoading = true;
    String path;
    private DBController dbController;
    /**
     * Written by packageName(String) whenever an archive parses and read by the click handler for
     * the launch intent; being static, it is shared by every AppListAdapter instance.
     */
    public static String packageName;
    String tag;
    TextView textView;
    KpyxBean.AppInfo info;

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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Reassigns the shared static manager on every call, bound to the application context,
        // before the lookups below and in the click handler use it.
        DownloadService.downloadManager = DownloadService.getDownloadManager(MyApp.getContext().getApplicationContext());

        try {
            // Kept in the field for notifyDownloadStatus; on SQLException the error is only
            // printed and the field keeps its previous value.
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        final ViewHolder holder;
        // A new view has its children looked up once and cached in a ViewHolder stored as its tag;
        // a recycled view reuses that holder.
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.item_app_list, null);
            holder = new ViewHolder();
            holder.button = (Button) view.findViewById(R.id.button);
            holder.im = (ImageView) view.findViewById(R.id.iv);
            holder.tv1 = (TextView) view.findViewById(R.id.tv_name);
            holder.tv2 = (TextView) view.findViewById(R.id.tv_banben);
            holder.tv3 = (TextView) view.findViewById(R.id.tv_size);
            holder.tv4 = (TextView) view.findViewById(R.id.biaoqian1);
            holder.tv5 = (TextView) view.findViewById(R.id.biaoqian2);
            holder.tv6 = (TextView) view.findViewById(R.id.biaoqian3);
            holder.pb = (ProgressBar) view.findViewById(R.id.pb);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        info = datas.get(position);
        //赋值
        holder.tv1.setText(info.resName);
        // The download id is the hash code of the row's Address, the same key the click handler
        // uses for getDownloadById and for the download record, so a row finds a download started
        // earlier even after its view was recycled.
        downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        // refresh() reads this field, so it has to point at this row's download before the
        // listener can fire.
        holder.downloadInfo = downloadInfo;
        if (downloadInfo != null) {
            // The holder is passed inside a SoftReference and onRefresh returns once it has been
            // cleared, so the listener does not itself keep the row's views reachable.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                @Override
                public void onRefresh() {

                    if (getUserTag() == null || getUserTag().get() == null) {
                        return;
                    }
                    ViewHolder holder = (ViewHolder) getUserTag().get();
                    holder.refresh();
                }
            });
        }
        // With no download the tag labels are shown and the progress bar is hidden; the button
        // text is not set in this branch.
        if (downloadInfo == null) {
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv5.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            System.out.println("走到这了");
        } else {
            System.out.println("--------------");
            // Statuses 0, 4 and 6 and statuses 1 and 2 both show the bar with the percentage done
            // and differ only in the button label. Example: progress 512 of size 2048 gives 512 *
            // 100.0 / 2048 = 25.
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

                // packageName() parses the APK at the download's path; the label becomes "安装" when
                // that package is not installed and "打开" when it is.
                case 5:
                    holder.pb.setProgress(100);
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


        // The listener captures the final position and holder and re-reads the row data and the
        // download at click time, instead of using the values from when the view was bound.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These views switch to the progress layout before any branch runs, including the
                // early return when the path check fails.
                holder.tv4.setVisibility(View.GONE);
                holder.tv5.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                url = datas.get(position).Address;
                name = datas.get(position).resName;
                icon = datas.get(position).Img;
                downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                holder.downloadInfo = downloadInfo;
                if (downloadInfo != null) {
                    // Click actions by status: 0, 4 and 6 resume, 1, 2 and 3 pause, and 5 installs
                    // or opens; any other status leaves only the view changes made above.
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
                            // packageName() also sets the static packageName field. Reaching the
                            // else branch means it returned a name found among the installed
                            // packages, so the launch intent below uses the name that was just
                            // parsed.
                            if (!isAvilible(MyApp.getContext(), packageName())) {
                                holder.button.setText("安装");
                                if (Build.VERSION.SDK_INT >= 24) {

                                    File file = new File(downloadInfo.getPath());
                                    Uri apkUri =
                                            FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.duobao.fileprovider", file);
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    // Starting an activity from a context that is not an Activity
                                    // requires FLAG_ACTIVITY_NEW_TASK.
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
                                holder.button.setText("打开");

                                // getLaunchIntentForPackage returns null for a package without a
                                // launcher entry, in which case nothing is opened.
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
                    // A new download goes into a folder on external storage, which is created on
                    // first use.
                    File ttsf = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Sample游戏盒");  //此时ttsf是一个文件夹的抽象路径名
                    //先判断ttsf文件夹（抽象路径名）所表示的目录是否存在。不存在则创建
                    if (!ttsf.exists()) {
                        ttsf.mkdirs();  //创建ttsf指定的文件夹
                    }


                    // The file name is the row's resName, so the check below matters: a name such
                    // as "../x" canonicalizes outside the folder and the click ends here.
                    path = ttsf.getAbsolutePath().concat("/").concat(name);
                    if (!isInsideFolder(ttsf, new File(path))) {
                        return;
                    }
                    System.out.println("wwwwwwwwwwwwwwwwwww");
                    System.out.println(path);


                    // The listener is attached before download() is called, so callbacks from the
                    // start of the download can already reach this holder.
                    downloadInfo = new DownloadInfo.Builder().setUrl(url)

                            .setPath(path).build();
                    holder.downloadInfo = downloadInfo;

                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                        @Override
                        public void onRefresh() {

                            if (getUserTag() == null || getUserTag().get() == null) {
                                return;
                            }
                            ViewHolder holder = (ViewHolder) getUserTag().get();
                            holder.refresh();
                        }
                    });


                    DownloadService.downloadManager.download(downloadInfo);
                    //记录下载表
                    MyBusinessInfLocal info = new MyBusinessInfLocal(url.hashCode(), name, icon, url);
                    try {
                        DBController dbController = DBController.getInstance(MyApp.getContext());
                        dbController.createOrUpdateMyDownloadInfo(info);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        holder.tv2.setText(datas.get(position).CatalogName);
        // The test is strictly greater than, so a size of exactly 1024 takes the KB branch; larger
        // sizes are divided by 1024 and labeled M.
        if (datas.get(position).ResSize > 1024) {
            holder.tv3.setText(String.valueOf(datas.get(position).ResSize / 1024) + "M");
        } else {
            holder.tv3.setText(String.valueOf(datas.get(position).ResSize) + "KB");
        }

        // Every pass writes keys 0 and 1 into the two labels, with an empty second label when
        // there is a single key; only tag changes per pass and ends on the last key. An empty
        // KeyList leaves both labels as the recycled view had them.
        for (int d = 0; d < datas.get(position).KeyList.size(); d++) {

            tag = datas.get(position).KeyList.get(d);
            holder.tv4.setText(datas.get(position).KeyList.get(0));
            holder.tv5.setText(datas.get(position).KeyList.size() > 1 ? datas.get(position).KeyList.get(1) : "");

        }
        ImageLoader.getInstance().displayImage(datas.get(position).Img, holder.im, MyApp.MyDisplayImageOptions());

        return view;
    }

    /**
     * Caches one row's views plus the download bound to them; refresh() is driven by the download
     * listener and redraws from downloadInfo's current status.
     */
    class ViewHolder {
        Button button;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        ImageView im;
        ProgressBar pb;
        DownloadInfo downloadInfo;

        public void refresh() {
            if (downloadInfo != null) {

                // Uses the same status mapping as getView, plus status 7, which resets the label
                // to "下载"; a null downloadInfo leaves the views unchanged.
                switch (downloadInfo.getStatus()) {

                    case 0:
                    case 4:
                    case 6:
                        button.setText("暂停");


                        try {
                            pb.setVisibility(View.VISIBLE);
                            tv4.setVisibility(View.GONE);
                            tv5.setVisibility(View.GONE);

                            pb.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                    case 2:
                        button.setText("下载中");
                        try {
                            pb.setVisibility(View.VISIBLE);
                            tv4.setVisibility(View.GONE);
                            tv5.setVisibility(View.GONE);
                            pb.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        pb.setProgress(100);

                        // At status 5 with the package not installed, each refresh starts the
                        // installer itself, without a click. The path comes from this holder's
                        // download rather than the adapter field, and the call still overwrites
                        // the static packageName.
                        if (!isAvilible(MyApp.getContext(), packageName(downloadInfo.getPath()))) {
                            button.setText("安装");
                            if (Build.VERSION.SDK_INT >= 24) {

                                File file = new File(downloadInfo.getPath());
                                Uri apkUri =
                                        FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.duobao.fileprovider", file);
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
     * Deletes the download record keyed by the hash code of the download's URI when the
     * adapter-level downloadInfo has status 7; it relies on getView having set downloadInfo and
     * dbController first.
     */
    private void notifyDownloadStatus() {
        if (downloadInfo.getStatus() == 7) {

            //从下载记录表中删除
            try {
                dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links. The folder gets a
     * trailing separator so that "/a/box2/f" does not match the folder "/a/box". An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Collects the names of all installed packages from getInstalledPackages(0) and reports
     * whether the given name is among them; a null list from the package manager yields false.
     */
    private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从packageInfos中将包名字逐一取出，压入packageNames list中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有传入的包名
        return packageNames.contains(packageName);
    }


    /**
     * Parses the APK at the adapter-level downloadInfo's path, so the result follows whichever row
     * last assigned that field.
     */
    public String packageName() {
        return packageName(downloadInfo.getPath());
    }

    /**
     * getPackageArchiveInfo reads the archive without installing it and returns null if the file
     * cannot be parsed. Only on success is the static packageName overwritten and returned;
     * otherwise null comes back and the field keeps its old value.
     */
    private String packageName(String FilePath) {
        PackageInfo info = MainActivity.pms.getPackageArchiveInfo(FilePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {

            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;
            Log.i("Dev_Test", "包名是：" + packageName);
        }
        return info != null ? packageName : null;
    }
}
