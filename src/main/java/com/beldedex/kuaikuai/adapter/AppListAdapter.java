/*
 * Binds KpyxBean.AppInfo entries to rows with name, catalog, size, two tags and an icon, and
 * drives each row's button through DownloadService.downloadManager. Tasks are matched to rows by
 * the hashCode of the entry's Address. getView renders the task status, and a MyDownloadListener
 * holding the ViewHolder in a SoftReference calls ViewHolder.refresh as the task changes. A click
 * resumes, pauses, installs or launches an existing task; otherwise it builds a path under
 * external storage, starts a new task and records it through DBController. The fields info,
 * downloadInfo, url, name, icon and path are shared by all rows and overwritten on each bind or
 * click.
 */
package com.beldedex.kuaikuai.adapter;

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

import com.beldedex.kuaikuai.MainActivity;
import com.beldedex.kuaikuai.MyApp;
import com.beldedex.kuaikuai.R;
import com.beldedex.kuaikuai.bean.KpyxBean;
import com.beldedex.kuaikuai.simple.callback.MyDownloadListener;
import com.beldedex.kuaikuai.simple.db.DBController;
import com.beldedex.kuaikuai.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    /**
     * Backing list; getCount, getItem and the click handler all index into it by row position.
     */
    private ArrayList<KpyxBean.AppInfo> datas;
    private static boolean isDownLoading = true;
    KpyxBean.AppInfo info;
    DownloadInfo downloadInfo;
    TextView textView;
    /**
     * Static and written by packageNameOf whenever it parses an archive, so it holds the package
     * of the last archive parsed by any instance.
     */
    public static String packageName;
    /**
     * Row values copied at click time; shared by all rows, so they only hold the most recently
     * clicked row's entry.
     */
    String url, name,icon,path;
    String tag;
    /**
     * Refreshed on every getView; if getInstance throws, it keeps its previous value, which is
     * null before the first success.
     */
    private DBController dbController;

    public ArrayList<KpyxBean.AppInfo> getDatas() {

        return datas;
    }

    public AppListAdapter(ArrayList<KpyxBean.AppInfo> datas) {

        this.datas = datas;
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
        // Reassigns the static manager on every bind, so the lookups below use the manager for the
        // application context even if no earlier code set it.
        DownloadService.downloadManager = DownloadService.getDownloadManager(MyApp.getContext().getApplicationContext());
        ViewHolder holder;
        try {
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // View recycling: the views are inflated and cached once, then the ViewHolder stored in
        // the tag is reused.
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
        //首先需要获取已经下载的任务，拿到下载对象，filepath,filename和url是唯一确定的，拿url的哈希值用getDownloadById获得下载下来的对象
        downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        // Re-points the holder at this row's task, because a recycled holder may still reference
        // the task of the row it showed before; refresh reads only this field.
        holder.downloadInfo = downloadInfo;
        if (downloadInfo!=null){
            // The SoftReference lets the GC clear the holder; onRefresh then returns without
            // touching any view.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                @Override
                public void onRefresh() {
                    if (getUserTag() == null || getUserTag().get() == null)
                        return;
                    ViewHolder holder = (ViewHolder) getUserTag().get();
                    holder.refresh();
                }
            });
        }
        /**
         * 如果status的状态是 等待=0，需要刷新界面，点击进入暂停状态，然后等待，然后下载，然后到下载完成，之间四个阶段都需要刷新界面
         * 当到了正在下载status=2,刷新界面，当下载性变成了status=5,进行安装判断，安装之后打开成功
         * 点击还是进入暂停状态
         * ，所以在getview中需要进行下载之中的刷新
         */
        if (downloadInfo == null) {
            // No task exists for this address: the tag labels are restored and progress is reset,
            // since a recycled row may still show another row's download.
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv5.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
            holder.pb.setProgress(0);
            holder.button.setText("下载");
            System.out.println("走到这了");
        } else {
            System.out.println("--------------");
            switch (downloadInfo.getStatus()) {
                case 0://等待
                case 4://连接上了下载被中止
                case 6://连接中断
                    holder.tv4.setVisibility(View.GONE);
                    holder.tv5.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    // Percentage of bytes done, e.g. progress 512000 of size 2048000 gives 25; a
                    // size of 0 makes the division NaN or Infinity, which the int cast turns into
                    // 0 or Integer.MAX_VALUE.
                    holder.pb.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                    System.out.println("暂停怎么可以");
                    holder.button.setText("暂停");
                    break;
                case 1://连接中
                case 2://下载中
                    holder.tv4.setVisibility(View.GONE);
                    holder.tv5.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.pb.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                    System.out.println("hahahahahahahhahaahah");
                    holder.button.setText("下载中");
                    break;
                // Nothing is reset here, so the row keeps whatever the recycled view showed last.
                case 3://下载被暂停//暂停的没有办法显示
                    break;
                case 5://下载完成
                    holder.pb.setProgress(100);
                    // packageName() parses the archive at the shared downloadInfo's path; if it
                    // can't be parsed the name is null, isAvilible returns false and the button
                    // reads 安装.
                    if (!isAvilible(MyApp.getContext(), packageName())) {
                        holder.button.setText("安装");

                    } else {
                        holder.button.setText("打开");

                    }
                    break;
                case 7://点击删除
            }
        }
        /**
         * 当点击按钮时需要去调用下载功能，
         * 如果downloadInfo获取为空通过info拿url，通过url的哈希值进行判断
         * 先获取一个宿主文件，然后构造DownloadInfo对象
         *
         */
        ViewHolder holder1 = holder;
        // The handler reads the entry from datas by the captured position, not from the shared
        // info field, which later binds overwrite.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder1.tv4.setVisibility(View.GONE);
                holder1.tv5.setVisibility(View.GONE);
                holder1.pb.setVisibility(View.VISIBLE);
                url = datas.get(position).Address;
                name = datas.get(position).resName;
                icon=datas.get(position).Img;
                // The task is looked up again at click time because it may have been created or
                // changed since this row was bound.
                downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                holder1.downloadInfo = downloadInfo;
                if (downloadInfo != null) {
                    // Status 0, 4 and 6 resume the task; 1, 2 and 3 pause it; 5 installs the
                    // archive or launches the installed app.
                    switch (downloadInfo.getStatus()) {
                        case 0://等待
                        case 4://连接上了下载被中止
                        case 6://连接中断
                            holder1.button.setText("暂停");
                            DownloadService.downloadManager.resume(downloadInfo);
                            break;
                        case 1://连接中
                        case 2://"下载中"
                        case 3://暂停
                            System.out.println("9836264273");
                            holder1.button.setText("下载中");
                            DownloadService.downloadManager.pause(downloadInfo);
                            break;
                        case 5://下载完成，然后点击需要刷新界面，需要判断是安装还是打开，判断是不是有这个包名的softpag
                            System.out.println(" 运行一下啊");
                            if (!isAvilible(MyApp.getContext(), packageName())) {//如果没有安装就打开download文件下的apk文件
                                    holder1.button.setText("安装");
                                //判断当前系统版本如果是小于24的就用老方法，大于等于24的就用新方法
                                if (Build.VERSION.SDK_INT >= 24) {
                                    //为了与其他应用安全分享文件，Android 7.0 中引入了 FileProvider 类。通过 FileProvider 来为文件生成 Content URI 代替原来的 file:// URI
                                    File file = new File(downloadInfo.getPath());
                                    // The authority string has to match a FileProvider declared
                                    // for the app, and the file must lie under one of that
                                    // provider's configured paths.
                                    Uri apkUri =
                                            FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.kuaikuai.fileprovider", file);
                                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK is needed because the activity is started from the
                                    // application context rather than from an Activity.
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
                            } else {//安装了就运行已安装的
                                holder1.button.setText("打开");
                                // This branch is reached only when packageName() found a package,
                                // so the static packageName holds it; a null launch intent, as for
                                // a package without a launcher activity, starts nothing.
                                Intent intent = MainActivity.pms.getLaunchIntentForPackage(packageName);
                                if (intent != null) {
                                    MyApp.getContext().startActivity(intent);
                                }
                            }

                            break;
                    }
                } else {//创建File类为每次下载的文件准备一个宿主文件，宿主文件是从其父目录（filePath）和文件名（fileName）确定
                    File ttsf = null;
                // Downloads go into a fixed folder at the root of external storage, created on
                // first use.
                ttsf = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "2265游戏盒");
                 //如果不存在就创建
                if (!ttsf.exists()) {
                    ttsf.mkdirs();
                }
                File file = ttsf;
                // The file name is the entry's resName appended to the folder path.
                path = file.getAbsolutePath().concat("/").concat(name);
                // A resName that resolves outside the folder, e.g. "../x.apk", fails the canonical
                // check, and the click returns having only changed the row's visibility.
                if (!isInsideFolder(file, new File(path))) {
                    return;
                }
                System.out.println("wwwwwwwwwwwwwwwwwww");
                 System.out.println(path);


                    /**
                     * 第二步：创建一个DownloadInfo对象并开始下载
                     */
                    downloadInfo = new DownloadInfo.Builder().setUrl(url).setPath(path).build();
                    // The holder gets the new task before the listener is attached, so the first
                    // refresh already sees it.
                    holder1.downloadInfo = downloadInfo;
                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder1)) {
                        @Override
                        public void onRefresh() {
                            if (getUserTag() == null || getUserTag().get() == null)
                                return;
                            ViewHolder holder = (ViewHolder) getUserTag().get();
                            holder.refresh();
                        }
                    });
                    // Starts the transfer; progress then arrives through the listener above.
                    DownloadService.downloadManager.download(downloadInfo);
                    // Stored under url.hashCode(), the same key getView and this handler use to
                    // look tasks up.
                    MyBusinessInfLocal myBusinessInfLocal = new MyBusinessInfLocal(url.hashCode(), name,icon, url);
                    try {
                        DBController dbController = DBController.getInstance(MyApp.getContext());
                        dbController.createOrUpdateMyDownloadInfo(myBusinessInfLocal);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        holder.tv2.setText(info.CatalogName);
        // A ResSize above 1024 is divided by 1024 and shown with M; 1024 or less is shown
        // unchanged as KB.
        if (info.ResSize > 1024) {

            holder.tv3.setText(String.valueOf(info.ResSize / 1024) + "M");
        } else {
            holder.tv3.setText(String.valueOf(info.ResSize) + "KB");
        }

        // Only the first two KeyList entries are shown; with fewer entries the remaining labels
        // keep the earlier text of a recycled row.
        for (int d = 0; d < info.KeyList.size(); d++) {
            tag = info.KeyList.get(d);
            if (d == 0) holder.tv4.setText(tag);
            if (d == 1) holder.tv5.setText(tag);
        }
        // Icon loading is handed to Universal Image Loader with the app's shared display options.
        ImageLoader.getInstance().displayImage(info.Img, holder.im, MyApp.MyDisplayImageOptions());
        return convertView;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * stops a sibling such as "/a/dir2/x" from matching the base "/a/dir". A failure to resolve a
     * path counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * When the shared downloadInfo is in status 7, removes its database record, keyed by the
     * hashCode of the task's URI.
     */
    private void notifyDownloadStatus() {
        if (downloadInfo.getStatus() == 7) {
            //删除数据库中数据
            try {
                dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches a row's views together with the task it shows, so listener callbacks can redraw the
     * row without going through the adapter.
     */
    class ViewHolder {
        Button button;
        ImageView im;
        TextView tv1, tv2, tv3, tv4, tv5, tv6;
        ProgressBar pb;
        DownloadInfo downloadInfo;

        /**
         * Repeats getView's status mapping for listener callbacks, with two differences: status 5
         * also starts the installer whenever the archive's package is not installed, and status 7
         * resets the button to 下载.
         */
        public void refresh() {
            if (downloadInfo != null) {
                switch (downloadInfo.getStatus()) {
                    case 0://等待
                    case 4://连接上了下载被中止
                    case 6://连接中断
                        // Exceptions while updating the progress views are printed and swallowed,
                        // so the button label below is still set.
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
                    case 1://连接中
                    case 2://下载中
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
                    case 3://下载被暂停//暂停的没有办法显示
                        break;
                    case  5://下载完成
                        pb.setProgress(100);
                        // Uses this holder's own task rather than the adapter's shared
                        // downloadInfo.
                        if (!isAvilible(MyApp.getContext(), packageNameOf(downloadInfo))) {
                            button.setText("安装");
                            //判断当前系统版本如果是小于24的就用老方法，大于等于24的就用新方法
                            if (Build.VERSION.SDK_INT >= 24) {
                                //为了与其他应用安全分享文件，Android 7.0 中引入了 FileProvider 类。通过 FileProvider 来为文件生成 Content URI 代替原来的 file:// URI
                                File file = new File(downloadInfo.getPath());
                                Uri apkUri =
                                        FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.kuaikuai.fileprovider", file);
                                //添加这一句表示对目标应用临时授权该Uri所代表的文件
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
                            button.setText("打开");

                        }

                        break;
                    case 7:
                        button.setText("下载");
                        break;
                }

            }
        }
    }

    /**
     * Collects every installed package name from getInstalledPackages(0) and reports whether the
     * given name is among them, which costs a full package scan on each call.
     */
    private boolean isAvilible(Context context, String packageName) {

        //获取packageManager

        final PackageManager packageManager = context.getPackageManager();



        //获取所有已安装程序的包信息

        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        //用于存储所有已安装程序的包名

        List<String> packageNames = new ArrayList<String>();



        //从packageInfos中将包名字逐一取出，压入packageNames中

        if(packageInfos != null){

            for(int i = 0; i < packageInfos.size(); i++){

                String packName = packageInfos.get(i).packageName;

                packageNames.add(packName);

            }

        }

        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE

        return packageNames.contains(packageName);

    }

    /**
     * Depends on the shared downloadInfo field, so it reflects whichever row was bound or clicked
     * last; it throws if that field is null.
     */
    public String packageName() {
        return packageNameOf(downloadInfo);
    }

    /**
     * Reads the package name from the archive at the task's path via getPackageArchiveInfo, which
     * returns null for a missing or unparsable file such as an unfinished download; on success it
     * also overwrites the static packageName.
     */
    private String packageNameOf(DownloadInfo downloadInfo) {
        String FilePath= downloadInfo.getPath();
        PackageInfo info = MainActivity.pms.getPackageArchiveInfo(FilePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName; //得到安装包名称
            Log.i("Abel_Test", "包名是："+packageName);
            return packageName;
        }
        return null;
    }

}
