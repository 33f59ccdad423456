/*
 * Shows the startup ad images full screen, one after another, and then opens the next screen.
 * onCreate reads the backed-up main XML, starts one download per ad, and adds each image to the
 * ViewFlipper as its download succeeds. A Timer posts a message to mHandler every 2 s. The handler
 * either flips to the next image or, once the last child is showing, starts Main or Info and
 * finishes. onPause cancels the Timer and onResume rebuilds it, so ticks stop while the screen is
 * hidden.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.Image;
import com.gartelor.news.data.MainData;
import com.gartelor.news.net.AsyncDownLoadImage;
import com.gartelor.news.parser.MainParser;
import com.gartelor.news.tools.ImageSdCache;
import com.gartelor.news.tools.XmlSdBackup;

import org.apache.http.HttpStatus;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动广告图，在广告图全屏显示完毕后，进入首页
 */
public class AdvImage extends Activity {
	/** 广告展示控件 */
	ViewFlipper advFlipper;
	/** 分析xml文件的结果数据 */
	MainData mainData;
	/** 广告列表 */
	ArrayList<Image> adList = null;
	/** 定时器 */
	Timer mTimer = null;
	/** 定时器触发的消息，用来展示下张图片 */
	Handler mHandler;
	/**定时器执行的任务*/
	TimerTask mTimerTask;
	/** 广告数目，即图片的数目 */
	int advCount = 0;
	/** 标示已经缓存广告数目 */
	int adv_index = 0;
	/**存放广告图片*/
	ImageView adv_img[] = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adv_image);

		// 找到广播图控件
		advFlipper = (ViewFlipper) findViewById(R.id.adv_flipper);
		// 获得解析好的xml文件
		mainData = getMainData();
		// When no backup data exists, advCount stays 0, so the array is empty and no download
		// starts; the first tick then leaves the screen.
		if (mainData != null) {
			adList = mainData.getAdList();
			advCount = adList.size();
		}

		adv_img = new ImageView[advCount];
		// 开始加载图片（此处尚未缓存）
		for (int i = 0; i < advCount; i++) {
			final int index = i;
			final String imgUrl = mainData.getAdList().get(i).getUrl();
			AsyncDownLoadImage imgDownload = new AsyncDownLoadImage();

			imgDownload
					.setAsynDownLoadImageResult(new AsyncDownLoadImage.AsynDownLoadImageListen() {

						@Override
						public void AsynDownloadImgResult(int netStatus) {
							// Only HTTP 200 adds an image; a failed download leaves no view in the
							// flipper and does not advance adv_index.
							if (netStatus == HttpStatus.SC_OK) {
								String filename = ImageSdCache
										.getImageCacheFile(imgUrl);
								ImageView imgView = new ImageView(AdvImage.this);
								imgView.setScaleType(ImageView.ScaleType.CENTER);
								imgView.setImageBitmap(BitmapFactory
										.decodeFile(filename));
								imgView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												// index is the ad's position in the list, so a tap
												// opens that ad's own link even if images arrive out
												// of order.
												Uri uri = Uri
														.parse(mainData
																.getAdList()
																.get(index)
																.getLink());
												Intent it = new Intent(
														Intent.ACTION_VIEW,
														uri);
												startActivity(it);

											}
										});

								// Views are stored and appended in completion order, and adv_index
								// counts only successful downloads.
								adv_img[adv_index] = imgView;
								advFlipper.addView(imgView);
								adv_index++;

							}

						}
					});

			// The callback above reads the file that ImageSdCache maps to imgUrl, so it depends on
			// this download having written it there.
			imgDownload.execute(null, imgUrl);
		}
		
		mTimer = new Timer();
		// Created on the UI thread, so messages sent from the Timer thread are handled here, where
		// the flipper may be touched.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// 翻牌
				int index = advFlipper.getDisplayedChild();
				int count = advFlipper.getChildCount();
				//如果mIsDisplayMain为true，表示从后台启动,则显示最新发布列表，否则显示首页面
				if (index >= count - 1) {//如果为最后一张广告图（或没有广告图），则跳转
					// true goes to Main; false goes to Info with extra "getdata" set to "0".
					if(NewsEnergyApplication.mIsDisplayMain){
						Intent intent = new Intent();
						intent.setClass(AdvImage.this, Main.class);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent();
						intent.setClass(AdvImage.this, Info.class);
						intent.putExtra("getdata", "0");
						startActivity(intent);
						finish();
					}
				} else {//否则，显示下一张广告图
					advFlipper.showNext();
				}
			}

		};

		mTimerTask = new TimerTask() {
			public void run() {
				mHandler.sendMessage(new Message());
			}
		};

		// First tick after 2 s, then every 2 s, so each image shows for about 2 s.
		mTimer.schedule(mTimerTask, 2000, 2000);// 延迟执行，每隔2s执行一次
	}

	/**
	 * 从备份的主数据文件中读取数据，获取相关信息
	 */
	private MainData getMainData() {
		// Returns null if no backup file path is found or parsing throws IOException.
		MainData data = null;

		String filePathString = XmlSdBackup
				.getBackUpFile(C_SYSTEM_SETTING.MAIN_FILE);

		if (filePathString != null) {
			try {
				InputStream is = new FileInputStream(filePathString);// 输入流
				data = MainParser.XMLParser(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return data;
	}

	@Override
	protected void onPause() {

		if (mTimer != null) {
			// A cancelled Timer cannot be reused, so it is nulled here to make onResume build a
			// new one.
			mTimer.cancel();
			mTimer = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On first start, onCreate has already set mTimer, so this skips it and the task is not
		// scheduled twice.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				public void run() {
					mHandler.sendMessage(new Message());
				}
			};

			mTimer.schedule(mTimerTask, 2000, 2000);
		}

	}

}
