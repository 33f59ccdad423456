/*
 * Broadcast receiver that starts App_service on any broadcast it receives, unless the service's
 * static isrun flag shows a poll loop is already active.
 */
package com.gartelor.news.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartelor.news.service.App_service;

public class App_receiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		// isrun becomes true only once the service's onCreate has run.
		if(!App_service.isrun )
		{
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(context, App_service.class);
			context.startService(serviceIntent);
		}
	}

}
