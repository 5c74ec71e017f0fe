/*
 * Declares a callback that receives a whole list of FileInfo entries in one call.
 */
package com.beldedex.ttsf.Inteface;

import com.beldedex.ttsf.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {

    void onDownloadSize(ArrayList<FileInfo> arrayList);
}
