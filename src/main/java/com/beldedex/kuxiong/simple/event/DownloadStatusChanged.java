/*
 * Event object built from a DownloadInfo; its constructor keeps none of it.
 */
package com.beldedex.kuxiong.simple.event;

import cn.woblog.android.downloader.domain.DownloadInfo;

/**
 * 下载状态改变的事件
 */
public class DownloadStatusChanged {
    public DownloadStatusChanged(DownloadInfo entity) {

    }
}
