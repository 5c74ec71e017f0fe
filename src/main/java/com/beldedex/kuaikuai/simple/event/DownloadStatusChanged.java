/*
 * Event type whose constructor takes a downloader DownloadInfo but keeps no fields.
 */
package com.beldedex.kuaikuai.simple.event;

import cn.woblog.android.downloader.domain.DownloadInfo;

/**
 * 下载状态改变事件
 */
public class DownloadStatusChanged {
    public DownloadStatusChanged(DownloadInfo downloadInfo) {

    }
}
