/*
 * Activity that shows the push message text passed in the pushData extra. Tapping the text closes
 * it; when NewsEnergyApplication.exitApp is true, it first launches Loading in a new task.
 */
package com.gartelor.news.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartelor.news.activity.Loading;
import com.gartelor.news.activity.NewsEnergyApplication;
import com.gartelor.news.activity.R;

public class AlertDialog extends Activity{
	private TextView data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		
		Intent intent = getIntent();
		// App_service supplies this bundle, with the message text under the pushData key.
		Bundle bData = intent.getExtras();
		String pushData = bData.getString("pushData");
		
		data = (TextView)findViewById(R.id.content);
		data.setText(pushData);
		
		data.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (NewsEnergyApplication.exitApp) {

					Intent intent = new Intent();
					// Starts Loading in a new task, since exitApp being true is the only case
					// where this branch runs.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(AlertDialog.this, Loading.class);
					startActivity(intent);
					finish();
				}
				else{
					finish();
				}
			}
		});
	}
}
