/*
 * Checks runtime permissions on an Activity and, when any is missing, asks the system for it using
 * a request code from DownLoadConstant. The grant or denial arrives asynchronously in the
 * activity's permission-result callback under that same code. Only getRecordAudio reports the
 * current state back to the caller.
 */
package com.beldedex.ottt.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.beldedex.ottt.constant.DownLoadConstant;

public class CheckSelfPermission {
    /**
     * App检查SD以及位置信息权限问题
     *
     * @param context
     */
    public static void getSDCard(Activity context) {
        // Both permissions are requested together as soon as either one is missing, under one
        // shared request code.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                    DownLoadConstant.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    /**
     * Returns true only when audio recording is already granted. False means a request was just
     * issued, and the answer comes later through the activity, not through this return value.
     */
    public static boolean getRecordAudio(Activity context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            String[] mPerList = new String[]{Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(context, mPerList, DownLoadConstant.RECORD_AUDIO);
            return false;
        }
        return true;
    }


    /**
     * Returns nothing, so callers cannot tell whether the camera is usable yet; they must wait for
     * the result under RESULT_CODE_STARTCAMERA.
     */
    public static void getCamera(Activity context){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(context,new String[]{Manifest.permission.CAMERA},DownLoadConstant.RESULT_CODE_STARTCAMERA);
        }
    }
}
