/*
 * Callback that hands a list of FileInfo entries back to its listener.
 */
package com.beldedex.kuxiong.Inteface;

import com.beldedex.kuxiong.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {
    void onDownloadSize(ArrayList<FileInfo> files);

}
