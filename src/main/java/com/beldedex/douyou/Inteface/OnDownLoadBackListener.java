/*
 * Callback that receives a list of FileInfo entries as download sizes are reported.
 */
package com.beldedex.douyou.Inteface;

import com.beldedex.douyou.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {

    void onDownloadSize(ArrayList<FileInfo> al);
}
