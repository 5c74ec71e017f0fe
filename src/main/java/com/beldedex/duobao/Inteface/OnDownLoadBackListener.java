/*
 * Callback that is handed an ArrayList of FileInfo entries through onDownloadSize.
 */
package com.beldedex.duobao.Inteface;

import com.beldedex.duobao.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {

    void onDownloadSize(ArrayList<FileInfo> listener);
}
