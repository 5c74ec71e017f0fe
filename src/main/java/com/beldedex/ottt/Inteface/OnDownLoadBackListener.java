/*
 * Declares one callback that delivers a list of FileInfo entries to its implementer.
 */
package com.beldedex.ottt.Inteface;

import com.beldedex.ottt.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {
    public void onDownloadSize(ArrayList<FileInfo> list);
}
