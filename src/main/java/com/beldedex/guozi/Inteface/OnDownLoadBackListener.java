/*
 * Callback that receives a whole list of FileInfo entries in one call.
 */
package com.beldedex.guozi.Inteface;

import com.beldedex.guozi.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {
    void onDownloadSize(ArrayList<FileInfo> addBtnClickCallBack);
}
