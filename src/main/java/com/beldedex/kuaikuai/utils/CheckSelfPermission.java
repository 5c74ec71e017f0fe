/*
 * Runtime permission helpers for an Activity. Each one checks a permission with ContextCompat and,
 * if it is missing, requests it with ActivityCompat under a DownLoadConstant request code. The
 * user's answer then arrives later in the Activity's onRequestPermissionsResult with that same
 * code.
 */
package com.beldedex.kuaikuai.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.beldedex.kuaikuai.constant.DownLoadConstant;

/**
 * 申请运行时权限
 */
public class CheckSelfPermission {
    public static void getSDCard(Activity activity) {

        // If either permission is missing, both are requested together in one call.
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED||ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ) {

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION}, DownLoadConstant.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }
    /**
     * Returns true only when recording is already allowed; false means a request has just been
     * started and the caller has to wait for the result callback.
     */
    public static boolean getRecordAudio(Activity activity){
        //检查是否有录音权限

        boolean isPermission = false;
        if(ContextCompat.checkSelfPermission(activity,Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED){
            //申请录音权限
            String[] permission = new String[]{Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(activity,permission, DownLoadConstant.RECORD_AUDIO);
            isPermission = false;
        }
        else{//已有录音权限
            isPermission = true;
        }
        return isPermission;
    }

    /**
     * Unlike getRecordAudio, this returns nothing, so the outcome is known only from the result
     * callback with RESULT_CODE_STARTCAMERA.
     */
    public static void getCamera(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //申请一个权限
            String[] permission = {Manifest.permission.CAMERA};
            //请求相机权限
            ActivityCompat.requestPermissions(
                    activity,
                    permission,
                    DownLoadConstant.RESULT_CODE_STARTCAMERA);
        }
    }
}
