/*
 * Event type built from a DownloadInfo, which the constructor discards, so it carries no data.
 */
package com.beldedex.gm.simple.event;

import cn.woblog.android.downloader.domain.DownloadInfo;

public class DownloadStatusChanged {

    public DownloadStatusChanged(DownloadInfo downloadInfo) {
    }

}
