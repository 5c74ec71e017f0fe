/*
 * Callback that receives an ArrayList of FileInfo through onDownloadSize.
 */
package com.beldedex.stst.Inteface;

import com.beldedex.stst.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {

    void onDownloadSize(ArrayList<FileInfo> downloadSize);
}
