/*
 * Single callback that hands an implementer a list of FileInfo entries through onDownloadSize.
 */
package com.beldedex.youxun.Inteface;

import com.beldedex.youxun.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {
    void onDownloadSize(ArrayList<FileInfo> list);
}
