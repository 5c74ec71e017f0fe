/*
 * Binds a list of app entries to rows that each show a name, category, size, two tag labels, an
 * icon, a progress bar and one action button, and drives downloads through the shared
 * DownloadService manager. getView looks up each row's download record by the hash of its address,
 * attaches a listener that calls back into the row's ViewHolder.refresh, and sets the views and
 * button label from the record's status. A button click then starts a new download and saves a
 * local record, or pauses, resumes, installs or opens an existing one. The fields info,
 * downloadInfo, url, name, icon and path are shared by all rows and overwritten by each bind or
 * click.
 */
package com.beldedex.guozi.adapter;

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

import com.beldedex.guozi.MainActivity;
import com.beldedex.guozi.MyApp;
import com.beldedex.guozi.R;
import com.beldedex.guozi.bean.KpyxBean;
import com.beldedex.guozi.simple.callback.MyDownloadListener;
import com.beldedex.guozi.simple.db.DBController;
import com.beldedex.guozi.simple.domain.MyBusinessInfLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private static boolean isDownLoading = true;
    /**
     * Entry of the row bound most recently by getView; every call overwrites it.
     */
    KpyxBean.AppInfo info;
    private ArrayList<KpyxBean.AppInfo> datas;
    String tag;
    String url;
    String name;
    /**
     * Record for the row bound or clicked last; the no-argument packageName() and
     * notifyDownloadStatus read this field, not a per-row value.
     */
    DownloadInfo downloadInfo;
    /**
     * Reassigned on every bind; if getInstance throws, the exception is only printed and the field
     * keeps its earlier value.
     */
    private DBController dbController;

    String icon;
    /**
     * Keeps the caller's list reference without copying, so getDatas returns the very list the
     * adapter reads from.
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
     * Rows are recycled, so every branch below has to set each view it relies on; anything a
     * branch leaves untouched keeps the previous row's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fetched on every bind into the static field that the lookups and the click handler use.
        DownloadService.downloadManager  = DownloadService.getDownloadManager(MyApp.getContext().getApplicationContext());
        try {
            dbController = DBController.getInstance(MyApp.getContext().getApplicationContext());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        final ViewHolder viewHolder;
        if(convertView==null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_app_list,null);
            viewHolder = new ViewHolder();
            viewHolder.button = (Button)convertView.findViewById(R.id.button);
            viewHolder.im = (ImageView)convertView.findViewById(R.id.iv);
            viewHolder.tv1 = (TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.tv2 = (TextView)convertView.findViewById(R.id.tv_banben);
            viewHolder.tv3 = (TextView)convertView.findViewById(R.id.tv_size);
            viewHolder.tv4 = (TextView)convertView.findViewById(R.id.biaoqian1);
            viewHolder.tv5 = (TextView)convertView.findViewById(R.id.biaoqian2);
            viewHolder.tv6 = (TextView)convertView.findViewById(R.id.biaoqian3);
            viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb);

            convertView.setTag(viewHolder);
        }else{

            // Recycled row: reuse its holder; the holder's downloadInfo is overwritten below so
            // refresh follows this row's record.
            viewHolder= (AppListAdapter.ViewHolder) convertView.getTag();
        }

        info = datas.get(position);
        viewHolder.tv1.setText(info.resName);
        // Download ids are the String.hashCode of the address, the same key used when a download
        // is created on click and when its local record is saved, so one address always maps to
        // one record.
        downloadInfo = DownloadService.downloadManager.getDownloadById(info.Address.hashCode());
        viewHolder.downloadInfo = downloadInfo;
        if (downloadInfo != null){
            // The holder is held through a SoftReference so the listener does not keep the row's
            // views alive; onRefresh returns quietly once the reference is cleared.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(viewHolder)){
                @Override
                public void onRefresh() {
                    if (getUserTag() == null || getUserTag().get() == null){
                        return;
                    }
                    ViewHolder viewHolder = (ViewHolder) getUserTag().get();
                    viewHolder.refresh();
                }
            });
        }
        // No record yet: show the tags, hide the progress bar and offer a fresh download.
        if (downloadInfo == null){
            viewHolder.tv4.setVisibility(View.VISIBLE);
            viewHolder.tv5.setVisibility(View.VISIBLE);
            viewHolder.pb.setVisibility(View.GONE);
            viewHolder.button.setText("下载");
            System.out.println("走到这了");
        }else{
            System.out.println("--------------");
            // Statuses 0, 4 and 6 show progress with the pause label, 1 and 2 show progress with
            // the downloading label, and 5 shows full progress with install or open; any other
            // status leaves labels and visibility as the recycled row had them.
            switch (downloadInfo.getStatus()){
                case 0:
                case 4:
                case 6:
                    viewHolder.tv4.setVisibility(View.GONE);
                    viewHolder.tv5.setVisibility(View.GONE);
                    viewHolder.pb.setVisibility(View.VISIBLE);
                    // Percent is computed in double, e.g. 512 of 2048 gives 25; with a size of 0
                    // the division yields infinity or NaN instead of throwing, and the int cast
                    // turns those into Integer.MAX_VALUE or 0.
                    viewHolder.pb.setProgress((int)(downloadInfo.getProgress()*100.0/downloadInfo.getSize()));
                    System.out.println("暂停怎么可以");
                    viewHolder.button.setText("暂停");
                    break;
                case 1:
                case 2:
                    viewHolder.tv4.setVisibility(View.GONE);
                    viewHolder.tv5.setVisibility(View.GONE);
                    viewHolder.pb.setVisibility(View.VISIBLE);
                    viewHolder.pb.setProgress((int)(downloadInfo.getProgress()*100.0/downloadInfo.getSize()));
                    System.out.println("hahahahahahahhahaahah");
                    viewHolder.button.setText("下载中");
                    break;
                case 5:
                    viewHolder.pb.setProgress(100);
                    // packageName() parses the file at the shared downloadInfo's path, which was
                    // just set to this row's record, and also stores the static packageName.
                    if(!isAvilible(MyApp.getContext(),packageName())){
                        viewHolder.button.setText("安装");
                    }else{
                        viewHolder.button.setText("打开");
                    }break;
            }
        }
        // Final copy so the anonymous listener updates the holder used by this bind.
        final ViewHolder clickHolder = viewHolder;
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tags are hidden and the progress bar shown before the record's status is known,
                // so this also happens for the install and open cases.
                clickHolder.tv4.setVisibility(View.GONE);
                clickHolder.tv5.setVisibility(View.GONE);
                clickHolder.pb.setVisibility(View.VISIBLE);
                // Reads datas by the captured position at click time, because the shared fields
                // may since have been overwritten by binds of other rows.
                url = datas.get(position).Address;
                name = datas.get(position).resName;
                icon = datas.get(position).Img;
                // Looked up again at click time, since the status may have changed after this row
                // was bound.
                downloadInfo = DownloadService.downloadManager.getDownloadById(url.hashCode());
                if (downloadInfo != null){
                    // Click actions: statuses 0, 4 and 6 resume, 1, 2 and 3 pause, 5 installs or
                    // opens; any other status does nothing beyond the view changes above.
                    switch (downloadInfo.getStatus()){
                        case 0:
                        case 4:
                        case 6:
                            clickHolder.button.setText("暂停");
                            DownloadService.downloadManager.resume(downloadInfo);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            System.out.println("9836264273");
                            clickHolder.button.setText("下载中");
                            DownloadService.downloadManager.pause(downloadInfo);
                            break;
                        case 5:
                            System.out.println(" 运行一下啊");
                            if(!isAvilible(MyApp.getContext(),packageName())){
                                clickHolder.button.setText("安装");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    File file = new File(downloadInfo.getPath());
                                    Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(),"com.beldedex.guozi.fileprovider", file);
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
                            }else{
                                clickHolder.button.setText("打开");
                                // Relies on the static packageName that the packageName() call in
                                // the isAvilible check just above has set;
                                // getLaunchIntentForPackage returns null for a package with no
                                // launcher activity, and then nothing opens.
                                Intent intent = MainActivity.pms.getLaunchIntentForPackage(packageName);
                                if(intent!=null){
                                    MyApp.getContext().startActivity(intent);
                                }}
                            break;

                    }
                }else {
                    // First click on a row with no record: the APK is saved under AppDownloads on
                    // external storage, named after the entry's resName.
                    File ttsf = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "AppDownloads");
                    if (!ttsf.exists()) {
                        ttsf.mkdirs();
                    }
                    path = ttsf.getAbsolutePath().concat("/").concat(name);
                    // The canonical-path check stops a name such as "../x.apk" from placing the
                    // file outside AppDownloads; in that case the click ends after the view
                    // changes already made.
                    if (!isInsideFolder(ttsf, new File(path))) {
                        return;
                    }
                    System.out.println("wwwwwwwwwwwwwwwwwww");
                    System.out.println(path);
                    downloadInfo = new DownloadInfo.Builder().setUrl(url)
                            .setPath(path)
                            .build();
                    // Stored on the holder so refresh reads this new record.
                    clickHolder.downloadInfo = downloadInfo;
                    // The listener is attached before the download starts so the first progress
                    // callbacks already reach this row.
                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(clickHolder)) {
                        @Override
                        public void onRefresh() {
                            if (getUserTag() == null || getUserTag().get() == null){
                                return;
                            }
                            ViewHolder viewHolder = (ViewHolder) getUserTag().get();
                            viewHolder.refresh();
                        }
                    });
                    DownloadService.downloadManager.download(downloadInfo);
                    // The local record uses the same url.hashCode key as the download id so it can
                    // be found again by that id; a SQLException here is only printed and the
                    // download keeps going.
                    MyBusinessInfLocal myBusinessInfLocal = new MyBusinessInfLocal( url.hashCode(), name, icon, url);
                    try {
                        DBController dbController = DBController.getInstance(MyApp.getContext());
                        dbController.createOrUpdateMyDownloadInfo(myBusinessInfLocal);
                    } catch (java.sql.SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        viewHolder.tv2.setText(info.CatalogName);
        // Values above 1024 are divided by 1024 and truncated with an M suffix, e.g. 5000 shows
        // 4M; 1024 and below show unchanged with KB, e.g. 1024 shows 1024KB.
        if(info.ResSize>1024){
            viewHolder.tv3.setText(String.valueOf(info.ResSize/1024)+"M");
        }else{
            viewHolder.tv3.setText(String.valueOf(info.ResSize)+"KB");
        }

        // Each pass sets the same two labels: tv4 gets the first tag, tv5 the second or an empty
        // string; with an empty KeyList neither is set, so the recycled row's tags remain.
        for (int d = 0;d<info.KeyList.size();d++){
            tag = info.KeyList.get(d);
            viewHolder.tv4.setText(info.KeyList.get(0));
            viewHolder.tv5.setText(info.KeyList.size() > 1 ? info.KeyList.get(1) : "");
        }

        ImageLoader.getInstance().displayImage(info.Img,viewHolder.im, MyApp.MyDisplayImageOptions());
        return convertView;
    }
   /**
    * Per-row views plus the download record the row currently shows; refresh is what the download
    * listener calls to redraw the row from that record.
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
         * Mirrors getView's status handling, with the progress updates inside try blocks so an
         * exception there still lets the button label be set.
         */
        public void refresh() {
            if (downloadInfo != null){
                switch (downloadInfo.getStatus()){
                    case 0:
                    case 4:
                    case 6:
                        try {
                            pb.setVisibility(View.VISIBLE);
                            tv4.setVisibility(View.GONE);
                            tv5.setVisibility(View.GONE);
                            pb.setProgress((int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize()));
                        }catch (Exception e){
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
                    // For status 5 with the package not installed, refresh starts the installer
                    // itself, so each such callback opens the install screen without a click; the
                    // package name comes from this holder's own record rather than the shared
                    // field.
                    case 5:
                        pb.setProgress(100);
                        if(!isAvilible(MyApp.getContext(),packageName(downloadInfo))){
                            button.setText("安装");
                            if (Build.VERSION.SDK_INT >= 24) {
                                File file = new File(downloadInfo.getPath());
                                Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(),"com.beldedex.guozi.fileprovider", file);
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
                        }else{
                            button.setText("打开");
                        }
                        break;
                    // Status 7 puts back the download label; progress bar and tag visibility are
                    // left as they were.
                    case 7:
                        button.setText("下载");
                        break;
                }
            }
        }
    }

    /**
     * Deletes the local record when the shared downloadInfo has status 7, keyed by the hash of its
     * URI; since it reads the shared field, it acts on whichever record was bound or clicked last.
     */
    private void notifyDownloadStatus() {
        if (downloadInfo.getStatus() == 7) {
            try {
                dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The separator is appended before the prefix test so a sibling such as AppDownloadsX is not
     * counted as inside AppDownloads; an IOException while resolving paths counts as outside.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Checks installation by collecting the names of all installed packages and searching them; a
     * null package list gives false.
     */
    private boolean isAvilible(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> packinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();

        if(packinfo != null){
            for(int i = 0; i < packinfo.size(); i++){
                String pn = packinfo.get(i).packageName;
                pName.add(pn);
            }
        }

        return pName.contains(packageName);
    }
    String path;
    /**
     * Static, so one value is shared by every adapter and holder; each successful
     * packageName(DownloadInfo) call writes it and the open branch of the click handler reads it.
     */
    public static String packageName;
    public String packageName(){
        return packageName(downloadInfo);
    }
    /**
     * Reads the package name from the APK at the record's path through MainActivity.pms; if the
     * archive cannot be parsed it returns null and leaves the static packageName unchanged.
     */
    private String packageName(DownloadInfo downloadInfo){
        String FilePath = downloadInfo.getPath();
        String result = null;
        PackageInfo info = MainActivity.pms.getPackageArchiveInfo(FilePath,PackageManager.GET_ACTIVITIES);
        if (info != null){
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;//得到包名
            result = packageName;
            Log.i("Apk_Test", "包名是：" + packageName);
        }
     return result;
    }
}
