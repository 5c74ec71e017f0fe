package com.beldedex.ottt.constant;

import android.os.Environment;

/**
 * Where downloads go, and the request codes of the permission requests.
 */
public class DownLoadConstant {

    /** The app's download folder, ending in a separator. */
    public static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/2265游戏盒/";

    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 101;
    public static final int RECORD_AUDIO = 102;
    public static final int RESULT_CODE_STARTCAMERA = 103;
}
