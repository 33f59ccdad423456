/*
 * Opens and closes a waiting screen for a download task, and reports whether a network is active.
 * CreatNetWaiting puts the task and a cleared closed flag into WaitingDialog's static fields, then
 * starts that activity only when a network is active. destroyNetWaiting sets the flag and, if an
 * activity is recorded, stops its animation and finishes it.
 */
package com.gartelor.news.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gartelor.news.activity.WaitingDialog;
import com.gartelor.news.net.AsyncDownLoadXml;

public class NetUtil {
	/**
	 * 创建等待对话框
	 * @param mContentContext
	 */
	public static void CreatNetWaiting(Context mContentContext,AsyncDownLoadXml asyncTask)
	{
		WaitingDialog.asyncDownLoad = asyncTask;
		WaitingDialog.closed = false;
		ConnectivityManager manager;
		manager = (ConnectivityManager) mContentContext
		.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager.getActiveNetworkInfo();
		// The task and flag above are already set even on this path, where nothing is shown.
		if (active == null) {
			
		} else {
				Intent it = new Intent();
				it.setClass(mContentContext, WaitingDialog.class);
				mContentContext.startActivity(it);
			
		}
	}
	
	public static void destroyNetWaiting()
	{
		WaitingDialog.closed = true;
		if(WaitingDialog.activity!=null)
		{
			WaitingDialog.animation.stop();
			WaitingDialog.activity.finish();
		}
	}
	
	/*
	 *判断网络是否正常
	 * 
	 */
	public static boolean isNetOK(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Any active network counts here, whatever its connection state or type.
		if(networkInfo!=null)
			return true;
		else
			return false;
	}
}
