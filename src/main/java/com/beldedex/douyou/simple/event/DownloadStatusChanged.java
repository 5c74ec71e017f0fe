/*
 * Message type for a download status change, constructed from a DownloadInfo.
 */
package com.beldedex.douyou.simple.event;

import cn.woblog.android.downloader.domain.DownloadInfo;

/**
 * 下载状态改变的消息
 */
public class DownloadStatusChanged {
    public DownloadStatusChanged(DownloadInfo downloadInfo) {
    }
}
