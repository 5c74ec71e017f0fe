/*
 * Callback through which an implementer receives a list of FileInfo entries.
 */
package com.beldedex.kuaikuai.Inteface;

import com.beldedex.kuaikuai.entity.FileInfo;

import java.util.ArrayList;

public interface OnDownLoadBackListener {
    void onDownloadSize(ArrayList<FileInfo> fileInfos);
}
