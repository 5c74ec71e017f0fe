/*
 * Binds each KpyxBean.AppInfo row to a list item and drives its download through the
 * DownloadService manager. getView finds any existing download by the hash of the row's Address
 * and sets the button, tags and progress bar from its status. It also attaches a
 * MyDownloadListener that holds the ViewHolder softly and calls ViewHolder.refresh on updates. A
 * click pauses, resumes or starts a download, saving a MyBusinessInfLocal record under the same
 * hash; for a status 5 download it starts the package installer or launches the installed app. The
 * fields info, downloadInfo, url, name, icon and path are shared by all rows and overwritten on
 * every bind or click.
 */
package com.beldedex.stst.adapter;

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

import com.beldedex.stst.MainActivity;
import com.beldedex.stst.MyApp;
import com.beldedex.stst.R;
import com.beldedex.stst.bean.KpyxBean;
import com.beldedex.stst.simple.callback.MyDownloadListener;
import com.beldedex.stst.simple.db.DBController;
import com.beldedex.stst.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {


    /**
     * These are set from the clicked row on each click and read later in the same handler, so they
     * only ever hold the values of the last click.
     */
    String icon;
    String name;
    /**
     * Overwritten with each key while the tag loop runs, ending on the last key of the last bound
     * row.
     */
    String tag;
    String url;
    TextView textView;
    private ArrayList<KpyxBean.AppInfo> datas;
    private static boolean isDownLoading = true;

    /**
     * Static and public: packageName(DownloadInfo) writes it as a side effect, and the open branch
     * of the click handler reads it right after that call; if an archive cannot be parsed it keeps
     * its previous value.
     */
    public static String packageName;
    String path;
    /**
     * These point to the row most recently bound or clicked, not to a fixed row, so the click
     * handler looks downloadInfo up again by URL hash instead of reading it.
     */
    KpyxBean.AppInfo info;
    DownloadInfo downloadInfo;
    /**
     * Fetched on every getView and used by notifyDownloadStatus; it stays null if
     * DBController.getInstance throws SQLException on every bind.
     */
    private DBController dbController;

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

    @Override
    public View getView(final int position, View con, ViewGroup parent) {

        // Reassigns the shared static manager on every bind, so it is set before the lookup below
        // and before any click handler on this row runs.
        DownloadService.downloadManager = DownloadService.getDownloadManager(MyApp.getContext().getApplicationContext());

        // A SQLException here is only printed; binding goes on with the previous or null
        // controller.
        try {
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ViewHolder holder;
        // Inflates the layout and caches its child views in a ViewHolder tag once, then reuses
        // that holder when the list hands back a scrolled-off row.
        if (con == null) {
            con = View.inflate(parent.getContext(), R.layout.item_app_list, null);
            holder = new AppListAdapter.ViewHolder();
            holder.button = (Button) con.findViewById(R.id.button);
            holder.im = (ImageView) con.findViewById(R.id.iv);
            holder.tv1 = (TextView) con.findViewById(R.id.tv_name);
            holder.tv2 = (TextView) con.findViewById(R.id.tv_banben);
            holder.tv3 = (TextView) con.findViewById(R.id.tv_size);
            holder.tv4 = (TextView) con.findViewById(R.id.biaoqian1);
            holder.tv5 = (TextView) con.findViewById(R.id.biaoqian2);
            holder.tv6 = (TextView) con.findViewById(R.id.biaoqian3);
            holder.pb = (ProgressBar) con.findViewById(R.id.pb);
            con.setTag(holder);
        } else {

            holder = (AppListAdapter.ViewHolder) con.getTag();
        }

        info = datas.get(position);

        holder.tv1.setText(info.resName);


        // Download ids are the String hashCode of the row's Address, the same key the click
        // handler and the saved MyBusinessInfLocal record use; two URLs with equal hashes share
        // one entry.
        downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        // The holder keeps this DownloadInfo so refresh() can read its current status when the
        // listener fires.
        holder.downloadInfo = downloadInfo;
        if (downloadInfo != null) {
            // The listener reaches the holder only through a SoftReference, so a discarded row
            // view can be reclaimed; onRefresh returns quietly once the reference is cleared.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                @Override
                public void onRefresh() {
                    if (getUserTag() == null || getUserTag().get() == null)
                        return;
                    AppListAdapter.ViewHolder viewHolder = (AppListAdapter.ViewHolder) getUserTag().get();
                    viewHolder.refresh();
                }
            });
        }
        if (downloadInfo == null) {
            holder.button.setText("下载");
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv5.setVisibility(View.VISIBLE);

            holder.pb.setVisibility(View.GONE);
            System.out.println("走到这了");
        } else {
            System.out.println("--------------");

            // Statuses 0, 4 and 6 show the bar with 暂停; 1 and 2 show it with 下载中; 5 fills the bar
            // and offers 安装 or 打开 depending on whether the archive's package is installed. Any
            // other value leaves the recycled view as it was.
            switch (downloadInfo.getStatus()) {

                case 0:
                case 4:
                case 6:

                    holder.tv4.setVisibility(View.GONE);
                    holder.tv5.setVisibility(View.GONE);

                    holder.pb.setVisibility(View.VISIBLE);
                    // Percent as an int, e.g. progress 512 of size 2048 gives 512 * 100.0 / 2048 =
                    // 25.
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

                    // packageName(downloadInfo) parses the downloaded archive and also stores the
                    // result in the static packageName field.
                    if (!isAvilible(MyApp.getContext(), packageName(downloadInfo))) {

                        holder.button.setText("安装");

                    } else {
                        holder.button.setText("打开");
                    }

                    break;
            }

        }

        // A final copy so the anonymous listener can reach this row's views.
        final ViewHolder holder1 = holder;
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Runs before any status check, so every click hides the tags and shows the bar,
                // even one that ends at the early return for a rejected path.
                holder1.tv4.setVisibility(View.GONE);
                holder1.tv5.setVisibility(View.GONE);

                holder1.pb.setVisibility(View.VISIBLE);



                    // Read from datas by position at click time, replacing the shared url, name
                    // and icon fields.
                    url = datas.get(position).Address;

                    name = datas.get(position).resName;

                    icon = datas.get(position).Img;

                    // Looked up again by URL hash because downloadInfo is a shared field that a
                    // later bind of another row may have overwritten.
                    downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                    holder1.downloadInfo = downloadInfo;



                    if (downloadInfo != null) {

                        switch (downloadInfo.getStatus()) {
                            case 5:
                                System.out.println(" 运行一下啊");

                                if (!isAvilible(MyApp.getContext(), packageName(downloadInfo))) {

                                    holder1.button.setText("安装");

                                    if (Build.VERSION.SDK_INT >= 24) {
                                        File file = new File(downloadInfo.getPath());
                                        Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.stst.fileprovider", file);

                                        Intent install = new Intent(Intent.ACTION_VIEW);
                                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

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

                                    // Uses the static packageName set by the
                                    // packageName(downloadInfo) call just above; a null launch
                                    // intent is ignored.
                                    Intent intent = MainActivity.pms.getLaunchIntentForPackage(packageName);
                                    if (intent != null) {
                                        MyApp.getContext().startActivity(intent);
                                    }
                                }
                                break;

                            // Clicking in statuses 1, 2 or 3 pauses the download.
                            case 1:
                            case 2://下载中
                            case 3:
                                System.out.println("9836264273");
                                holder1.button.setText("下载中");
                                //点击的时候，暂停
                                DownloadService.downloadManager.pause(downloadInfo);
                                break;

                            // Clicking in statuses 0, 4 or 6 resumes the download.
                            case 0:
                            case 4:
                            case 6:
                                holder1.button.setText("暂停");
                                DownloadService.downloadManager.resume(downloadInfo);
                                break;
                        }
                    } else {
                        // New download: the file goes to a GameBoxDemo folder at the root of
                        // external storage, created if missing.
                        File ttsf = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "GameBoxDemo");
                        if (!ttsf.exists()) {
                            ttsf.mkdirs();
                        }
                        // name comes from the row data; the click stops here unless
                        // GameBoxDemo/name canonically resolves inside that folder, so a name such
                        // as ../x is rejected.
                        if (!isInsideFolder(ttsf, new File(ttsf, name))) {
                            return;
                        }
                        path = ttsf.getAbsolutePath().concat("/").concat(name);

                        System.out.println("wwwwwwwwwwwwwwwwwww");
                        System.out.println(path);
                        downloadInfo = new DownloadInfo.Builder().setUrl(url).setPath(path).build();
                        holder1.downloadInfo = downloadInfo;

                        // Attached before download() starts, so progress callbacks from the start
                        // reach this row.
                        downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder1)) {
                            @Override
                            public void onRefresh() {
                                if (getUserTag() == null || getUserTag().get() == null)
                                    return;
                                ViewHolder viewHolder = (ViewHolder) getUserTag().get();
                                viewHolder.refresh();
                            }
                        });

                        DownloadService.downloadManager.download(downloadInfo);


                        // The record is keyed by url.hashCode(), the value getDownloadById is
                        // called with at bind time; a SQLException is printed and the download
                        // keeps running without a record.
                        final MyBusinessInfLocal model = new MyBusinessInfLocal(url.hashCode(), name, icon, url);
                        try {
                            DBController controller = DBController.getInstance(MyApp.getContext());
                            controller.createOrUpdateMyDownloadInfo(model);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }

        });
        holder.tv2.setText(info.CatalogName);

        // Sizes above 1024 are divided by 1024 with an M suffix, e.g. 5120 shows 5M; 1024 and
        // below keep KB, so 1024 shows 1024KB.
        if (info.ResSize > 1024) {
            holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");
        } else {
            holder.tv3.setText(String.valueOf(info.ResSize) + "KB");

        }


        // Tags are cleared first so a recycled view with an empty KeyList shows no leftover text;
        // the loop writes the same first and second keys on every pass, so only the result
        // matters.
        holder.tv4.setText("");
        holder.tv5.setText("");
        for (int d = 0; d < info.KeyList.size(); d++) {
            tag = info.KeyList.get(d);
            holder.tv4.setText(info.KeyList.get(0));
            holder.tv5.setText(info.KeyList.size() > 1 ? info.KeyList.get(1) : "");
        }

        // Loads the icon through the Universal Image Loader singleton with the app's shared
        // display options.
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());
        return con;
    }

    /**
     * Caches one row's views plus the DownloadInfo currently bound to it; download listeners call
     * refresh() to redraw the row from that DownloadInfo's status.
     */
    class ViewHolder {
        ImageView im;
        TextView tv1, tv2, tv3, tv4, tv5, tv6;
        Button button;
        ProgressBar pb;
        DownloadInfo downloadInfo;

        /**
         * Follows getView's status switch, but the progress updates are wrapped in try/catch so an
         * exception there is only printed.
         */
        public void refresh() {
            if (downloadInfo == null)
                return;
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
                // Here status 5 also starts the installer when the package is absent, so the
                // install screen opens without a click, and again on each refresh call made in
                // that status.
                case 5:
                    pb.setProgress(100);
                    if (!isAvilible(MyApp.getContext(), packageName(downloadInfo))) {

                        button.setText("安装");

                        if (Build.VERSION.SDK_INT >= 24) {

                            File file = new File(downloadInfo.getPath());

                            Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.stst.fileprovider", file);

                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            MyApp.getContext().startActivity(install);

                        } else {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.parse("file://" + downloadInfo.getPath()), "application/vnd.android.package-archive");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApp.getContext().startActivity(install);
                        }
                    } else {
                        button.setText("打开");
                    }

                    break;
                // Status 7 resets the button to 下载; bar and tag visibility are left as they were.
                case 7:

                    button.setText("下载");
                    break;
            }

        }
    }

    /**
     * Deletes the saved MyBusinessInfLocal record, keyed by the hash of the download's URI, when
     * the shared downloadInfo reports status 7.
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
     * Canonical paths resolve .. segments and links before the prefix check; the appended
     * separator stops a sibling such as GameBoxDemo2 from matching GameBoxDemo. Any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //校验包名
    private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包名
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        //用于存储所有已安装的包名
        List<String> packageNameList = new ArrayList<String>();

        //从packageinfo 中获取包名，存入集合
        if (packageInfoList != null) {
            // The full installed-package list is fetched on every call; a null name matches
            // nothing, so an archive packageName cannot parse is treated as not installed.
            for (int i = 0; i < packageInfoList.size(); i++) {
                String pn = packageInfoList.get(i).packageName;
                packageNameList.add(pn);
            }
        }
        //判断是否包含传入名称

        return packageNameList.contains(packageName);

    }

    /**
     * Reads the package name from the downloaded APK through MainActivity.pms; returns null if the
     * archive cannot be parsed, otherwise also stores the name in the static packageName field.
     */
    public String packageName(DownloadInfo downloadInfo) {


        String FilePath = downloadInfo.getPath();
        PackageInfo info = MainActivity.pms.getPackageArchiveInfo(FilePath, PackageManager.GET_ACTIVITIES);

        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;
            Log.i("Pkg_Test", "包名是：" + packageName);

        }

        return info != null ? packageName : null;
    }


}
