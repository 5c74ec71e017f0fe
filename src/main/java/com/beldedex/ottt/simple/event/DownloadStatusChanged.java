/*
 * Event type whose constructor accepts a DownloadInfo but stores nothing from it.
 */
package com.beldedex.ottt.simple.event;

import cn.woblog.android.downloader.domain.DownloadInfo;

public class DownloadStatusChanged {

    public DownloadStatusChanged(DownloadInfo downloadInfo) {

    }
}
