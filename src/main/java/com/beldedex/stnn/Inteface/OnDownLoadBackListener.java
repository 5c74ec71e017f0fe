/*
 * Single callback that hands a list of FileInfo entries to its implementer.
 */
package com.beldedex.stnn.Inteface;

import com.beldedex.stnn.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {
    void onDownloadSize(ArrayList<FileInfo> fileInfos);
}
