/*
 * Shows a waiting animation while the app starts, stores screen and device details, trims old
 * downloaded magazines, and then picks the first screen to open. It downloads the main index XML,
 * parses the saved copy into mainData, and uses two checks to choose between Main, AdvImage and
 * Info: whether the data has guide content, recorded in the static
 * NewsEnergyApplication.mIsDisplayMain flag, and whether ads exist. Without guide content, it
 * first fetches the first information list for the first category and then makes the same choice.
 * When a download fails it falls back to cached XML files, and when there is no cache it shows an
 * error dialog that closes the activity. Each navigation is skipped once the back key has cleared
 * the activity field.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.Image;
import com.gartelor.news.data.LocalMagazineBean;
import com.gartelor.news.data.MainData;
import com.gartelor.news.db.DB;
import com.gartelor.news.net.AsyncDownLoadImage;
import com.gartelor.news.net.AsyncDownLoadXml;
import com.gartelor.news.parser.MainParser;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.ImageSdCache;
import com.gartelor.news.tools.SettingUtil;
import com.gartelor.news.tools.Util;
import com.gartelor.news.tools.XmlSdBackup;

import org.apache.http.HttpStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class Loading extends Activity {
	/**
	 * Set only by parsing the saved main XML inside the download callbacks; the ad and category
	 * lookups read it afterwards.
	 */
	MainData mainData;
	ImageView imageView;
	AnimationDrawable animation;
	private AsyncDownLoadXml asyncDown;
	private AsyncDownLoadXml asyncDown1;
	ArrayList<Image> adList;
	AsyncDownLoadXml asyncDownLoad = null;
	/**
	 * Cleared by onKeyDown when Back is pressed; the download callbacks test it so that no new
	 * screen is started after the user has left.
	 */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		activity = this;
		// Must come after setContentView, since it looks up the animated image view in that
		// layout.
		dispWaitingAnim();
		// 初始化手机的系统参数
		initSystemSetting();
		// 自动清理旧的报刊
		autoClearBaokanData();
		// The listener is attached before execute at the end of onCreate, and every screen choice
		// is made inside it.
		asyncDownLoad = new AsyncDownLoadXml();
		asyncDownLoad.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen() {
			@Override
			public void AsynDownloadResult(int netStatus) {
				if (netStatus == HttpStatus.SC_OK) {
					Log.v("Loading", "下载main.xml成功");
					// Even on success, parsing reads the saved copy, looked up under the same file
					// name that was passed to execute, rather than the network stream.
					String filePathString = XmlSdBackup
							.getBackUpFile(C_SYSTEM_SETTING.MAIN_FILE); // 退出该代码段前加载缓存
					if (null != filePathString) {
						try {
							InputStream is = new FileInputStream(filePathString);
							mainData = MainParser.XMLParser(is);
							// 检测是否含有导读页
							if (mainData.getContentList() != null
									&& mainData.getContentList().size() > 0) {
								// The flag is only ever set to true in this class and never
								// cleared here.
								NewsEnergyApplication.mIsDisplayMain = true;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}

					if (NewsEnergyApplication.mIsDisplayMain) { // 有导读页
						animation.stop();
						
						if (getAdvListSize() == 0) { // 无广告
							Log.v("Loading", "有导读页无广告");
							if (activity != null) {
								Intent intent = new Intent();
								intent.setClass(Loading.this, Main.class);
								startActivity(intent);
								finish();
							}
						} else {
							Log.v("Loading", "有导读页有广告");
							String imgUrl = mainData.getAdList().get(0)
									.getUrl();
							String filename = ImageSdCache
									.getImageCacheFile(imgUrl);
							// Only the first ad's cached image is tested. If it cannot be decoded,
							// every ad image is queued for a background download and Main opens
							// without waiting for them. If it decodes, AdvImage opens.
							Bitmap bitmap = BitmapFactory.decodeFile(filename);
							if (bitmap == null) {
								for (int i = 0; i < mainData.getAdList().size(); i++) {
									AsyncDownLoadImage imgDownload = new AsyncDownLoadImage();
									imgDownload.execute(null, mainData
											.getAdList().get(i).getUrl());
								}
								
								if (activity != null) {
									Intent intent = new Intent();
									intent.setClass(Loading.this, Main.class);
									startActivity(intent);
									finish();
								}
								
							} else { // 有广告
								
								if (activity != null) {
									Intent intent = new Intent();
									intent.setClass(Loading.this, AdvImage.class);
									startActivity(intent);
									finish();
								}
								
							}
						}

					} else { // 无导读页
						Log.v("Loading", "无导读页");
						// A second download fetches the first information list page. Its callback
						// repeats the same ad choice, but it opens Info with getdata "0" instead
						// of Main.
						asyncDown1 = new AsyncDownLoadXml();
						asyncDown1.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen() {
							@Override
							public void AsynDownloadResult(int infoStatus) {
								// Stopped first, since every outcome below either leaves the
								// screen or shows a dialog.
								animation.stop();
								if (infoStatus == HttpStatus.SC_OK) {
									if (getAdvListSize() == 0) {
										Log.v("Loading", "无导读页无广告");
										if (activity != null) {
											Intent intent = new Intent();
											intent.setClass(Loading.this, Info.class);
											intent.putExtra("getdata", "0");
											startActivity(intent);
											finish();
										}
									} else {
										Log.v("Loading", "无导读页有广告");
										String imgUrl = mainData.getAdList().get(0).getUrl();
										String filename = ImageSdCache.getImageCacheFile(imgUrl);
										Bitmap bitmap = BitmapFactory.decodeFile(filename);
										if (bitmap == null) {
											for (int i = 0; i < mainData.getAdList().size(); i++) {
												AsyncDownLoadImage imgDownload = new AsyncDownLoadImage();
												imgDownload.execute(null, mainData.getAdList().get(i).getUrl());
											}
											
											if (activity != null) {
												Intent intent = new Intent();
												intent.setClass(Loading.this, Info.class);
												intent.putExtra("getdata", "0");
												startActivity(intent);
												finish();
											}
											
										} else { // 有广告
											
											if (activity != null) {
												Intent intent = new Intent();
												intent.setClass(Loading.this, AdvImage.class);
												startActivity(intent);
												finish();
											}
											
										}
									}
								} else { // 信息页下载失败
									
									Log.v("Loading", "无导读页、资讯页下载失败");
									
									// Looks for the cached file saved under the same name that is
									// passed to asyncDown1.execute.
									String filePathString = XmlSdBackup.getBackUpFile("info0.xml"); // 退出该代码段前加载缓存
									if (null != filePathString) {
										Util.displayToast(Loading.this, "网络下载失败！加载缓存文件！");
										if (activity != null) {
											Intent intent = new Intent();
											intent.setClass(Loading.this, Info.class);
											intent.putExtra("getdata", "0");
											startActivity(intent);
											finish();
										}
										
									} else { // 既无缓存，也临时无网络，提示错误
										AlertDialog.Builder builder = new AlertDialog.Builder(Loading.this);
										builder.setMessage("网络连接异常，请检查网络！");
										builder.setTitle("提示");
										builder.setPositiveButton("确认", 
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog, int which) {
														dialog.dismiss();
														finish();
													}
												});
										builder.create().show();
									}
								}
							}
						});

						// The URL is built from the id of the first entry in mainData's category
						// list, so that list must hold at least one entry here.
						String path_xml = "http://newsapi.example/zgnyb/api/informationlist.php?page_id=1&catid="
								+ mainData.getScategoryList().get(0).getId();
						asyncDown1.execute(path_xml, "info0.xml");
					}

				} else { // 导读页下载失败
					Log.v("Loading", "下载导读页失败");
					animation.stop();

					// On failure the cached main file decides the screen: cached guide content
					// opens Main; otherwise a cached info0.xml opens Info; with neither cached
					// file, showNetErrDialog is called.
					String filePathString = XmlSdBackup
							.getBackUpFile(C_SYSTEM_SETTING.MAIN_FILE); // 退出该代码段前加载缓存
					if (null != filePathString) {
						try {
							InputStream is = new FileInputStream(filePathString);
							mainData = MainParser.XMLParser(is);
							// 检测是否含有导读页
							if (mainData.getContentList() != null
									&& mainData.getContentList().size() > 0) {
								NewsEnergyApplication.mIsDisplayMain = true;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						if (NewsEnergyApplication.mIsDisplayMain) {
							Util.displayToast(Loading.this, "网络下载失败！加载缓存文件！");
							if (activity != null) {
								Intent intent = new Intent();
								intent.setClass(Loading.this, Main.class);
								startActivity(intent);
								finish();
							}
							
						} else { // 导读页下载失败时，无缓存导读页，有第一个资讯页
							String infoPathString = XmlSdBackup.getBackUpFile("info0.xml"); // 退出该代码段前加载缓存
							if (null != infoPathString) {
								Util.displayToast(Loading.this, "网络下载失败！加载缓存文件！");
								if (activity != null) {
									Intent intent = new Intent();
									intent.setClass(Loading.this, Info.class);
									intent.putExtra("getdata", "0");
									startActivity(intent);
									finish();
								}
								
							} else { // 既无缓存，也临时无网络，提示错误
								showNetErrDialog();
							}
						}
 
					} else { // 导读页下载失败时，无缓存，并且临时无网络，提示错误
						showNetErrDialog();
					}

				}
			}
		});
	
		// The second argument is the file name that both callback branches later look up with
		// XmlSdBackup.
		asyncDownLoad.execute("http://newsapi.example/zgnyb/api/index.php",
				C_SYSTEM_SETTING.MAIN_FILE);

	}

	/**
	 * The dialog's only button dismisses it and finishes the activity, so startup ends here when
	 * there is neither network nor cache.
	 */
	private void showNetErrDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Loading.this);
		builder.setMessage("网络连接异常，请检查网络！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 功能：获取广告列表的数目
	 */
	private int getAdvListSize() {
		// Treats a null ad list as zero ads; mainData itself must already be set when this is
		// called.
		int size = 0;
		if (mainData.getAdList() != null) {
			size = mainData.getAdList().size();
		}
		return size;
	}

	/**
	 * 功能：显示等待动画
	 */
	private void dispWaitingAnim() {
		imageView = (ImageView) findViewById(R.id.gif);
		animation = (AnimationDrawable) imageView.getBackground();
		// The animation is started from the pre-draw callback, when the view is about to be drawn.
		// Returning true lets drawing go ahead. The listener is never removed, so start is called
		// before every draw.
		imageView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						animation.start();
						return true;
					}
				});
	}

	/**
	 * 功能：初始化手机的系统参数
	 */
	private void initSystemSetting() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		int densityDpi = dm.densityDpi;
		Log.v("Loading", "densitydpi=" + densityDpi);
		// Screen width and height in pixels are stored in C_SYSTEM_SETTING.
		C_SYSTEM_SETTING.setSystemWH(w, h);
		// 获取得到imei号
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The device id from the telephony service is stored in C_SYSTEM_SETTING along with the
		// screen size.
		String imei = telephonyManager.getDeviceId();
		C_SYSTEM_SETTING.setSystemIMEI(imei);
		// 创建存储目录
		C_SYSTEM_SETTING.creatSystemDir();
	}

	/**
	 * 功能:自动清理旧的报刊信息并且删除本地文件
	 */
	public void autoClearBaokanData() {
		// 读取配置文件得到自动清除开关。判断打开，否，继续。
		boolean autoSwitch = SettingUtil.getStartAutoClear(this);
		// 获取报刊的数据，1:保留最多10条 2: 保留最多30条 3;保留最多50条。
		if (autoSwitch) {
			// 读取配置得到自动清除参数
			int autoValue = SettingUtil.getAutoClear(this);
			// A value of 0 means nothing is cleared even when the switch is on.
			if (0 == autoValue) {
				return;
			}
			
			// 获取报刊信息表的数据总数
			int total = DB.getInstance(this).CountBookshelfData();
			// Each setting maps to a limit of 10, 30 or 50 rows, and clearing starts only when the
			// row count is above that limit. For example, setting 2 with 42 rows starts
			// AsyncClearBaokan(30, 42, this), while 30 rows starts nothing. Any other value falls
			// to default and does nothing.
			switch (autoValue) {
			case 1: // 保留十条
				if (10 < total) {
					AsyncClearBaokan asyncClear = new AsyncClearBaokan(10, total, this);
					asyncClear.execute();
				}
				break;
			case 2: // 保留三十条
				if (30 < total) {
					AsyncClearBaokan asyncClear = new AsyncClearBaokan(30, total, this);
					asyncClear.execute();
				}
				break;
			case 3: // 保留五十条
				if (50 < total) {
					AsyncClearBaokan asyncClear = new AsyncClearBaokan(50, total, this);
					asyncClear.execute();
				}
				break;
			default:
				break;
			}
		}
	}
	
	 /**
	  * Runs the trimming off the main thread. count is the number of rows to keep and total is the
	  * current row count; both are passed straight to the DB calls.
	  */
	 class AsyncClearBaokan extends AsyncTask<Object, Integer, String> {
        ArrayList<LocalMagazineBean> clearList=null;
        int count;
        int total;
        Activity activity;
		public AsyncClearBaokan(int count, int total, Activity activity) {
			this.count=count;
			this.total=total;
			this.activity=activity;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(Object... params) {
			// 读取报刊信息，并且进行排序
			clearList=DB.getInstance(activity).saveLocalBookshelf(count,total);
			// 更新报刊表，去除多余的杂志
			DB.getInstance(activity).saveBookshelf(count,total);
			// 删除杂志文件同时删除报刊信息。
			if (null!=clearList&&clearList.size()>0) {
				String prefix = FileUtil.getSdDir().getAbsolutePath() + C_SYSTEM_SETTING.DIR_BAOKAN_DOWNLOAD;
				for (LocalMagazineBean magazine : clearList) {
					// Magazine and cover paths are stored relative to the download folder under
					// the external storage directory.
					String fileName = prefix + "/" + magazine.getMagazinepath();
					File zipFile = new File(fileName);
					// 删除封面文件
					File imgFileBaokan = new File(prefix+"/"+magazine.getImagepath());
					if(imgFileBaokan.exists()){
						imgFileBaokan.delete();
					}
					// If the zip file is missing, the unpacked folder is left alone. Otherwise the
					// folder named after the zip path without its extension is removed; for
					// example, prefix/a/b.zip gives prefix/a/b.
					if (zipFile.exists()) {
						zipFile.delete();
					} else {
						continue;
					}
					int dex = fileName.lastIndexOf(".");
					boolean retVal = FileUtil.Dir_del(fileName.substring(0, dex));
					if (retVal) {
						Log.i("aaaa","删除"+fileName+"目录成功");
					} else {
						Log.i("aaaa","删除"+fileName+"目录失败");
					}
				}
			}
			// The result is not used; onPostExecute only calls super.
			return null;
		} // end doInBackground()
	}//end AsyncClearBaokan
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the field makes any pending download callback skip starting a new screen.
			// The key event is still passed on, so Back keeps its default handling.
			activity = null;
		}
		return super.onKeyDown(keyCode, event);
	}
	 
}
