/*
 * Wraps runtime permission checks. Each method asks only when a permission is not yet granted. The
 * user's answer comes back later to the activity's permission-result callback, under a request
 * code from DownLoadConstant.
 */
package com.beldedex.kuxiong.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.beldedex.kuxiong.constant.DownLoadConstant;

public class CheckSelfPermission {
    //动态获取读写权限
    public static void getSDCard(Activity context){
        // Storage and fine location are both named in one request whenever either of them is
        // missing.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(context,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION },
                    DownLoadConstant.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }
    //动态获取语音权限
    public static boolean getRecordAudio(Activity context){
        boolean g = false;
        // Returns true only when audio recording is already granted. When a request is shown, it
        // returns false at once, before the user answers.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[] { Manifest.permission.RECORD_AUDIO },
                    DownLoadConstant.RECORD_AUDIO);
        }else {
            g =true;
        }
        return g;
    }
    //动态获取相机权限
    public static void getCamera(Activity context){
        // The camera result arrives under DownLoadConstant.RESULT_CODE_STARTCAMERA.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[] {Manifest.permission.CAMERA}, DownLoadConstant.RESULT_CODE_STARTCAMERA);
        }
    }
}
