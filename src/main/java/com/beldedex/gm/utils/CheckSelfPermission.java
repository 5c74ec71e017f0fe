/*
 * Requests Android runtime permissions for an Activity, with one helper each for storage writing
 * plus fine location, audio recording, and camera. Each helper checks current grants through
 * ContextCompat and asks only when something is missing. The answer arrives later in the
 * Activity's onRequestPermissionsResult, under a request code from DownLoadConstant that the
 * Activity must match.
 */
package com.beldedex.gm.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.beldedex.gm.constant.DownLoadConstant;

/**
 * 动态请求权限
 */
public class CheckSelfPermission {

    /**
     * 写SDcard permission
     */
    public static void getSDCard(Activity context) {
        // If either permission is missing, one request is sent that covers both together.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(context, permissions, DownLoadConstant.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }


    /**
     * 录音 permission
     */
    public static boolean getRecordAudio(Activity context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.RECORD_AUDIO;
            ActivityCompat.requestPermissions(context, permissions, DownLoadConstant.RECORD_AUDIO);
            // Returns true only when recording is already granted; false means a request was just
            // sent and the answer comes asynchronously.
            return false;
        } else {
            return true;
        }
    }


    /**
     * 拍照 permission
     */
    public static void getCamera(Activity context) {
        // Returns nothing, so callers learn the outcome only through the request code
        // RESULT_CODE_STARTCAMERA.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.CAMERA;
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, DownLoadConstant.RESULT_CODE_STARTCAMERA);
        }
    }
}
