/*
 * Service that polls a server every 30 minutes for a push XML file and shows any new message. Each
 * round downloads to a temp file through DownloadXmlFile; on HTTP 200 it saves that file as the
 * push.xml backup through XmlSdBackup, reopens the backup and parses it with PushParser. The
 * parsed id is compared with the last id stored in the push_info preferences. A new id is stored
 * and its text is shown in AlertDialog. The static isrun flag is shared with App_receiver so that
 * the receiver does not restart a running loop.
 */
package com.gartelor.news.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.gartelor.news.data.PushData;
import com.gartelor.news.net.DownloadXmlFile;
import com.gartelor.news.parser.PushParser;
import com.gartelor.news.tools.XmlSdBackup;

import org.apache.http.HttpStatus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class App_service extends Service {
	/**
	 * Shared with App_receiver. It is set in onCreate and cleared in onDestroy, which also
	 * interrupts this service's thread, so that thread stops even when a new service sets it again.
	 */
	public static volatile boolean isrun = false;
	/**
	 * The sleep is 1000 * 60 * 30 = 1,800,000 ms.
	 */
	private final int MinuteCount = 30;// 30分钟获取一次服务端信息
	private static final String TAG = "App_service.class";
	/**
	 * Keeps the last parsed value across rounds. If a later round cannot open the backup, the old
	 * data is compared again, and its stored id stops a repeat alert.
	 */
	public PushData pushData;
	private Thread pollThread;

	public App_service() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isrun = true;
		
		pollThread = new Thread() {
			public void run() {
				while (isrun) {
					try {
						// The sleep comes before the first download, so the first poll happens 30
						// minutes after the service is created.
						Thread.sleep(1000 * 60 * MinuteCount);
						// 下载XML到临时文件
						String tempFileName = XmlSdBackup.getXmlTempFileName();

						int ret = DownloadXmlFile.downloadXmlFile("http://push.example/api/post.php", tempFileName);
						// Any other status code skips this round and waits for the next one.
						if (ret == HttpStatus.SC_OK) {
							XmlSdBackup.saveBackUpFile(tempFileName,
									"push.xml");

							// 获取下载备份文件路径
							String filePathString = XmlSdBackup
									.getBackUpFile("push.xml");

							if (filePathString != null) {
								// 解析XML文件
								InputStream is;

								try {
									is = new FileInputStream(filePathString);
									// PushParser may return null, which the check below treats as
									// nothing to show.
									pushData = PushParser.XMLParser(is);

								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
							
							// 获取ID并判断，如果不相同则提示推送信息
							String  StrId = ReadSharedPreferences();
							// For example, with stored "" any parsed data triggers an alert; with
							// stored "42", a parsed "42" is ignored and "43" is stored and shown.
							// The id is compared without regard to case.
							if(pushData != null && (StrId.equalsIgnoreCase("") || !StrId.equalsIgnoreCase(pushData.getId()))){
								StrId = pushData.getId();
								// 记录id到系统信息
								WriteSharedPreferences(StrId);

								// 推送信息提示框
								Intent intent = new Intent();
								// An activity started from a service needs FLAG_ACTIVITY_NEW_TASK
								// because there is no calling task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
								Bundle bData = new Bundle();
								bData.putString("pushData", pushData.getText());
								intent.putExtras(bData);
								intent.setClass(App_service.this, AlertDialog.class);
								startActivity(intent);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						// onDestroy interrupts the thread during its sleep, and this return ends
						// it.
						return;
					}
				}
			};
		};
		pollThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isrun = false;
		// Wakes the thread from its 30-minute sleep so it exits at once instead of after the next
		// round.
		pollThread.interrupt();
	}

	public String ReadSharedPreferences() {
			SharedPreferences user = getSharedPreferences("push_info",MODE_PRIVATE);
			// Returns "" when no id has been stored yet, which the poll loop treats as first use.
			String  strId = user.getString("id", "");
			
			return strId;
	}

	void WriteSharedPreferences(String strId) {
		SharedPreferences user = getSharedPreferences("push_info",MODE_PRIVATE);
		SharedPreferences.Editor edit = user.edit();

		edit.putString("id", strId);

		// commit writes synchronously; here it runs on the poll thread.
		edit.commit();
	}
}
