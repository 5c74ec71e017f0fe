/*
 * Event type built with a DownloadInfo to mark a download change.
 */
package com.beldedex.guozi.simple.event;

import cn.woblog.android.downloader.domain.DownloadInfo;

/**
 * DownloadInfo 更改事件
 * 
 */
public class DownloadStatusChanged {
	public DownloadStatusChanged(DownloadInfo downloadInfo) {
	}
}
