/*
 * Checks runtime permissions for storage, location, audio recording and camera, and asks the user
 * through ActivityCompat when one is missing. The answers arrive later in the Activity's
 * onRequestPermissionsResult under the DownLoadConstant request codes, not in these methods.
 */
package com.beldedex.douyou.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.beldedex.douyou.constant.DownLoadConstant;

public class CheckSelfPermission {

    /**
     * 动态获取SD卡的权限
     */

    public static void getSDCard(Activity Context) {

        // If either storage or fine location is missing, both are requested together under one
        // request code.
        if (ContextCompat.checkSelfPermission(Context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(Context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Context, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    DownLoadConstant.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    /**
     * Returns true only when recording is already granted; false means a request was just shown
     * and the answer comes later through the Activity.
     */
    public static boolean getRecordAudio(Activity Context) {
        boolean bl = false;
        if (ContextCompat.checkSelfPermission(Context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义)
            ActivityCompat.requestPermissions(Context, new String[]{Manifest.permission.RECORD_AUDIO},
                    DownLoadConstant.RECORD_AUDIO);
        } else {
            bl = true;
            // 有了权限，你去干你想干的事吧
        }
        return bl;
    }


    /**
     * Returns nothing, so callers learn the outcome only from the Activity callback.
     */
    public static void getCamera(Activity mContext) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA},
                    DownLoadConstant.RESULT_CODE_STARTCAMERA);
        }
    }


}
