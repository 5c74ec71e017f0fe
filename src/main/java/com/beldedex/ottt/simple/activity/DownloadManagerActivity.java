/*
 * Lists the downloads recorded by DBController, newest first, and pairs each record with the
 * download in the downloader library's DownloadManager that has the same id. Each row's ViewHolder
 * draws the name, icon, bytes done, percentage and a button. The button's label and click action
 * both depend on the download's status code. A MyDownloadListener that holds the row through a
 * SoftReference calls refresh on every download event, so rows keep up without reloading the list.
 * The records are read once, in onCreate.
 */
package com.beldedex.ottt.simple.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;

import com.beldedex.ottt.MyApp;
import com.beldedex.ottt.R;
import com.beldedex.ottt.simple.callback.MyDownloadListener;
import com.beldedex.ottt.simple.db.DBController;
import com.beldedex.ottt.simple.domain.MyBusinessInfLocal;
import com.beldedex.ottt.simple.util.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every download the app has recorded, with its name, icon, progress and size, and a button that
 * pauses, resumes or installs it. Rows redraw themselves as their download moves on.
 */
public class DownloadManagerActivity extends AppCompatActivity {

    private DownloadManager downloadManager;
    /**
     * Starts empty, so the screen still opens with no rows if the database read fails.
     */
    private List<MyBusinessInfLocal> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("下载管理");
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        try {
            // If this read fails, the stack trace is printed and the empty list stays.
            records = DBController.getInstance(getApplicationContext()).findAllMyDownloadInfo();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new DownloadAdapter());
        setContentView(listView);
    }

    private class DownloadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_app_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyBusinessInfLocal record = records.get(position);
            holder.name.setText(record.getName());
            ImageLoader.getInstance().displayImage(record.getIcon(), holder.icon, MyApp.MyDisplayImageOptions());
            // A record the download manager does not know gets null info, and its row shows zero
            // size, no progress and a disabled 下载 button.
            holder.info = downloadManager.getDownloadById(record.getId());
            if (holder.info != null) {
                // The holder is held through a SoftReference, so the listener does not keep the
                // row alive; once it has been cleared, events are ignored.
                holder.info.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(holder)) {
                    @Override
                    public void onRefresh() {
                        // This local holder is the one taken from the reference, not the outer
                        // variable, so the row is checked for null before it is redrawn.
                        Object holder = getUserTag().get();
                        if (holder != null) {
                            ((ViewHolder) holder).refresh();
                        }
                    }
                });
            }
            // Draws the current state at once instead of waiting for the next download event.
            holder.refresh();
            return convertView;
        }
    }

    private class ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final ProgressBar progress;
        final Button button;
        DownloadInfo info;

        ViewHolder(View row) {
            icon = (ImageView) row.findViewById(R.id.iv);
            name = (TextView) row.findViewById(R.id.tv_name);
            size = (TextView) row.findViewById(R.id.tv_size);
            progress = (ProgressBar) row.findViewById(R.id.pb);
            button = (Button) row.findViewById(R.id.button);
            // The two label views of item_app_list are hidden in this list.
            row.findViewById(R.id.biaoqian1).setVisibility(View.GONE);
            row.findViewById(R.id.biaoqian2).setVisibility(View.GONE);
            // The progress bar is made visible because every row here stands for a download.
            progress.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }

        void refresh() {
            // With no download the button is disabled, which also keeps onClick from reading a
            // null info.
            button.setEnabled(info != null);
            if (info == null) {
                size.setText(FileUtil.formatFileSize(0));
                progress.setProgress(0);
                button.setText("下载");
                return;
            }
            // Shows bytes done over total bytes, both formatted by FileUtil.
            size.setText(FileUtil.formatFileSize(info.getProgress()) + "/" + FileUtil.formatFileSize(info.getSize()));
            // A progress of 30 with a size of 120 gives 30 * 100 / 120 = 25; a size of 0 gives 0
            // and avoids dividing by zero.
            progress.setProgress(info.getSize() > 0 ? (int) (info.getProgress() * 100 / info.getSize()) : 0);
            // Statuses 0, 4 and 6 show 继续, 1 to 3 show 暂停, 5 shows 安装, and any other status shows
            // 下载; onClick uses the same groups, so the label matches the action.
            switch (info.getStatus()) {
                case 0:
                case 4:
                case 6:
                    button.setText("继续");
                    break;
                case 1:
                case 2:
                case 3:
                    button.setText("暂停");
                    break;
                case 5:
                    button.setText("安装");
                    break;
                default:
                    button.setText("下载");
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Resume and pause only ask the manager; the row changes when the listener reports the
            // new status.
            switch (info.getStatus()) {
                case 0:
                case 4:
                case 6:
                    downloadManager.resume(info);
                    break;
                case 1:
                case 2:
                case 3:
                    downloadManager.pause(info);
                    break;
                case 5:
                    // The APK is handed to the installer through the app's FileProvider authority
                    // with read permission granted, so the installer can open the file.
                    Uri apkUri = FileProvider.getUriForFile(MyApp.getContext(), "com.beldedex.ottt.fileprovider", new File(info.getPath()));
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    startActivity(install);
                    break;
                default:
                    // Other statuses do nothing on click.
                    break;
            }
        }
    }
}
