/*
 * Network checks plus a file-size formatter. currentNetwork reads wifi and mobile states from
 * ConnectivityManager and encodes them as 0, 1 or 2, preferring wifi when both are up.
 * CheckNetworkState reduces that code to a connected flag. FormetFileSize is independent and uses
 * 1024-based units.
 */
package com.beldedex.gm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

import java.text.DecimalFormat;

public class NetUtil{
	/**
	 * 检测是否有网络连接（wifi或移动网络）
	 * @param mContext
	 * @return
	 */
	public static boolean CheckNetworkState(Context mContext){
		// Codes 0 (wifi) and 1 (mobile) both count as connected.
		if(currentNetwork(mContext)<2){
			return true;
		}
		return false;
		 
	}
	
	/**
	 * 格式化文件大小，自动判断是K M G
	 * @param fileS
	 * @return
	 */
	public static String FormetFileSize(long fileS) {//转换文件大小
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		// The thresholds are 1024, 1024² and 1024³; for example, 1536 gives 1.50K and 500 gives
		// 500.00B.
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if(fileS < 1073741824){
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		}else{
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	/**
	 * 0：wifi，1：移动网络，2：无网络
	 */
	public static int currentNetwork(Context mContext) {  
	    // Stays 1 when only mobile is up, because that branch below is empty.
	    int networkType = 1;  
	    ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    State mobile = null;
	    //获取移动网络和wifi的状态
	    try {
	    	mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); 
		} catch (Exception e) {
		}
	    
	    State wifi = null ;
	    try{
	    	wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
	    }catch(Exception e){
	    }
	    
	    // CONNECTING counts as available, just like CONNECTED.
	    if (wifi == State.CONNECTED || wifi == State.CONNECTING){
	    	networkType = 0;
	    }else if(mobile == State.CONNECTED || mobile == State.CONNECTING){
	    }else{
	    	networkType = 2;
	    }
	    return networkType;  
	}
}
