/*
 * Listener handed the list of FileInfo entries for downloads.
 */
package com.beldedex.gm.Inteface;

import com.beldedex.gm.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {
    void onDownloadSize(ArrayList<FileInfo> info);
}
