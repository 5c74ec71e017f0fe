/*
 * Runs the runtime-permission checks for storage plus location, for the microphone and for the
 * camera. Each method checks the permission against the given Activity and, if it is missing, asks
 * the system with a request code from DownLoadConstant. The user's answer arrives later in that
 * Activity's onRequestPermissionsResult, keyed by the code, not through these methods.
 */
package com.beldedex.guozi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.beldedex.guozi.constant.DownLoadConstant;

/**
 * 运行时权限申请
 */

public class CheckSelfPermission {
    /**
     *sd卡
     */
    public static void getSDCard(Activity a ){
        // If either permission is missing, both are requested together under one request code.
        if (ContextCompat.checkSelfPermission(a,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(a,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(a,
                    new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION}, DownLoadConstant.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    /**
     *麦克风
     */
    public static boolean getRecordAudio(Activity a ){
        boolean state = false ;

        int check = ContextCompat.checkSelfPermission(a,
                Manifest.permission.RECORD_AUDIO);

        // Returns false while the dialog is pending, even if the user then grants access. The
        // caller has to check again after the permission result arrives.
        if (check != PackageManager.PERMISSION_GRANTED){
            String[] RecordAudio = {Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(a, RecordAudio,DownLoadConstant.RECORD_AUDIO);
        } else {
            state = true ;
            return state; //有权限
        }
        return state;
    }

    /**
     * 照相机
     */
    public static void getCamera(Activity a ){
        int check = ContextCompat.checkSelfPermission(a,
                Manifest.permission.CAMERA);

        // Unlike getRecordAudio, this reports nothing back. Callers learn the outcome only from
        // the permission callback carrying RESULT_CODE_STARTCAMERA.
        if (check != PackageManager.PERMISSION_GRANTED){
            String[] Camera = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(a, Camera,DownLoadConstant.RESULT_CODE_STARTCAMERA);
        }
    }
}
