/*
 * Home screen of the news app: it loads the backed-up home-page XML into a MainData, builds a
 * swipeable advert strip with one image page per content item, and shows the current item's title
 * and description under it. Paging in the strip updates advIndex and redraws the text, and tapping
 * an advert opens the article, fetching its XML first when no cached copy exists. Creation also
 * exposes the news categories through a static list, obtains the two download-manager singletons
 * and starts the background service if it isn't running. The back key asks before exiting, and
 * confirming stops every download thread in both managers before finishing.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.Content;
import com.gartelor.news.data.MainData;
import com.gartelor.news.data.NewScategory;
import com.gartelor.news.net.AsyncDownLoadImage;
import com.gartelor.news.net.AsyncDownLoadXml;
import com.gartelor.news.net.DataDownloadManager;
import com.gartelor.news.net.DownloadManager;
import com.gartelor.news.net.LoadThread;
import com.gartelor.news.parser.MainParser;
import com.gartelor.news.service.App_service;
import com.gartelor.news.tools.ImageSdCache;
import com.gartelor.news.tools.NetUtil;
import com.gartelor.news.tools.Util;
import com.gartelor.news.tools.XmlSdBackup;
import com.gartelor.news.view.NavigationButton;
import com.gartelor.news.view.PageControlView;
import com.gartelor.news.view.ScrollViewGroup;

import org.apache.http.HttpStatus;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Main extends Activity{
	
	/**
	 * Page indicator bound to viewGroup in initAdv, so its page changes follow the advert strip's
	 * scrolling.
	 */
	PageControlView pageControl;
	ScrollViewGroup viewGroup;
	
	TextView titleText,text;
	
	/**
	 * Same list as mainData.getContentList(), reassigned on every setContent call; advIndex
	 * indexes into it.
	 */
	ArrayList<Content> advList;
	
	/**
	 * Index of the advert page now shown, written by the page-change listener and read by
	 * setContent; it starts at 0 to match setCurrentScreenIndex(0).
	 */
	int advIndex=0;
	
	//首页数据
	MainData mainData;

	
	NavigationButton navigationBtn;
	
	//资讯的分类集合
	public static ArrayList<NewScategory> scategoryList=null;
	
	//资讯的多线程下载管理类
	DownloadManager downloadBaoKanManager=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.gc();
		
		setContentView(R.layout.main);
		navigationBtn=new NavigationButton(this);
		viewGroup=(ScrollViewGroup) findViewById(R.id.main_adv);
		viewGroup.setActivity(this);
		text=(TextView)findViewById(R.id.main_text);
		titleText=(TextView)findViewById(R.id.main_subtext);
		pageControl=(PageControlView) findViewById(R.id.pageControl);
		
		// getBackUpFile returns null when no backup exists, in which case parsing is skipped and
		// mainData keeps its earlier value.
		String filePathString=XmlSdBackup.getBackUpFile(C_SYSTEM_SETTING.MAIN_FILE);
		if(filePathString !=null){
			try {
				InputStream is =new FileInputStream(filePathString);
				mainData=MainParser.XMLParser(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// initAdv must come before setContent's first call so that the strip and page control are
		// already built and bound.
		initAdv();
		setContent();

		// Kept static so other screens can read the categories through getInfoScategorylist
		// without holding this activity.
		scategoryList=mainData.getScategoryList();
		InitBaokanManager(this);
		
		// App_service.isrun is checked so a service already running isn't started a second time.
		if(!App_service.isrun){
			Log.v("devlog", "main start service");
			Intent it =new Intent(this, App_service.class);
			startService(it);	
		}
		// Clears the flag that the exit dialog sets to true, so a fresh start of this screen
		// counts as not exiting.
		NewsEnergyApplication.exitApp=false;
	}
	
	  
	@Override
	protected void onResume() {
		super.onResume();
		// Home is not one of the bottom tabs, so any tab left highlighted by another screen is
		// cleared each time this one comes back.
		navigationBtn.removeHilightBottomBtn();
	}
	/**
	 * 首页启动所有关于资讯下的广告链接文件的下载
	 */
	public void getContent() {
		// Each item's XML is saved under its id plus ".xml" with cacheXml set, the same name
		// mainImageClick later looks up with getCacheXmlFile.
		AsyncDownLoadXml asyncDown;
		String conPath;
		int size=mainData.getContentList().size();
		for(int i=0;i<size;i++){
			String contentid=mainData.getContentList().get(i).getId();
			conPath="http://news-api.example/api/information.php?id="+contentid;
			asyncDown=new AsyncDownLoadXml();
			asyncDown.cacheXml=true;
			asyncDown.execute(conPath,contentid+".xml");								
		}		
	}
	/**
	 * 初始化资讯的多线程下载
	 * @param activity 当前的Activity
	 */
	public static void InitBaokanManager(Activity activity){
		DownloadManager.getInstance(activity);
		DataDownloadManager.getInstance(activity);
	}
	
	/**
	 * 设置广告内容
	 */
	private void setContent(){
		// Only the current advert's text is drawn; the images were placed once by initAdv.
		advList=mainData.getContentList();		
		// An empty content list has no page to describe.
		if(advList.isEmpty()){
			return;
		}
		// Titles over 14 characters are cut: a 20-character title shows its first 14 followed by
		// "......", while one of exactly 14 is shown whole.
		if(advList.get(advIndex).getTitle().length()>14){
			titleText.setText(advList.get(advIndex).getTitle().substring(0, 14)+"......");
		}else{
			titleText.setText(advList.get(advIndex).getTitle());
		}
		text.setText(advList.get(advIndex).getDescription());
	}
	/**
	 * 广告点击事件
	 * @param index
	 */
	public void mainImageClick(int index){
		// index is the strip's page number, which matches the content-list position because
		// initAdv adds one page per item in list order.
		final String contentId=mainData.getContentList().get(index).getId();
		String filePath=XmlSdBackup.getCacheXmlFile(contentId+".xml");
		// No cached copy means the article must be downloaded before NewsContent can open it, so a
		// waiting dialog is shown and the launch is deferred to the download callback.
		if(filePath == null){
			String conPath="http://news-api.example/api/information.php?id="+contentId;
			AsyncDownLoadXml asyncDown=new AsyncDownLoadXml();
			NetUtil.CreatNetWaiting(this, asyncDown);
			asyncDown.cacheXml=true;
			asyncDown.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen() {
				
				@Override
				public void AsynDownloadResult(int netStatus) {
					// The waiting dialog is removed on every outcome, and the article is opened
					// only on HTTP 200; any other status shows the network error dialog.
					NetUtil.destroyNetWaiting();
					if(netStatus==HttpStatus.SC_OK){
						// The article is handed to NewsContent through its static fields, not
						// Intent extras, so these three must be set before startActivity.
						NewsContent.cotentId=contentId;
						NewsContent.fileName=contentId+".xml";
						NewsContent.canshu="main";
						Intent it =new Intent();
						it.setClass(Main.this, NewsContent.class);
						startActivity(it);
					}else{
						Util.showNetErrDialog(Main.this);
					}
					
				}
			});
			asyncDown.execute(conPath,contentId+".xml");
		}else{
			NewsContent.cotentId=contentId;
			NewsContent.fileName=contentId+".xml";
			NewsContent.canshu="main";
			Intent it =new Intent();
			it.setClass(this, NewsContent.class);
			startActivity(it);
		}
	}
	
	/**
	 * Adds one ImageView per content item, in list order, each showing the default advert drawable
	 * until its async download replaces it; an item with a null or empty image URL keeps the
	 * default.
	 */
	private  void initAdv(){
		
		int size=mainData.getContentList().size();
		for(int i=0;i<size;i++){
			ImageView img=new ImageView(this);
			img.setBackgroundResource(R.drawable.main_adv);
			img.setScaleType(ImageView.ScaleType.CENTER);
			viewGroup.addView(img);	
			AsyncDownLoadImage imgDownload=new AsyncDownLoadImage();
			
			//图片地址为空
			if(mainData.getContentList().get(i).getImage().getUrl()==null||mainData.getContentList().get(i).getImage().getUrl().equals("")){
				img.setBackgroundResource(R.drawable.main_adv);
			}else{//图片地址不空
				imgDownload.execute(img,mainData.getContentList().get(i).getImage().getUrl());
			}
			img.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Records a tap on the visible page and forwards the raw event to the strip so
					// that swipes started on an image still scroll it.
					int index=viewGroup.getCurrentScreenIndex();
					viewGroup.setImageSingleTapUp(index);
					viewGroup.onTouchEvent(event);
					// Returning false leaves the event unconsumed, so the image view's own touch
					// handling still runs.
					return false;
				}
			});
			
		}
		viewGroup.setCurrentScreenIndex(0);
		pageControl.bindScrollViewGroup(viewGroup);
		// Each page change stores the new index and redraws the title and description for that
		// item.
		pageControl.setOnPageChangeListener(new PageControlView.OnPageChangeListener() {
			
			@Override
			public void onPageChange(int currentIndex) {
				advIndex=currentIndex;
				setContent();
			}
		});
	}
	//获取资讯的分类集合
	public static ArrayList<NewScategory> getInfoScategorylist(){
		return scategoryList;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		boolean value=false;
		// Back is consumed so the activity doesn't finish on its own; leaving happens only through
		// the confirm button of the exit dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exitEnergyNewsProcess(this);
			value=true;
		}else{
			value=super.onKeyDown(keyCode, event);
		}
		
		
		return value;
	}

	/**
	 * 应用程序退出提示操作
	 */
	public static void exitEnergyNewsProcess(final Activity activity){
		// Static so other activities can show the same exit prompt.
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setMessage("确定退出程序？");
		builder.setTitle("提示");
		
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Both managers' threads are told to stop before the activity finishes.
				destroyMagazineManager(activity);
				destroDataManager(activity);
				
				// The image cache on storage is checked once here, at exit, before the flag is
				// set.
				ImageSdCache.checkCacheSpace();
				NewsEnergyApplication.exitApp=true;
				activity.finish();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();

	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 首页应用程序退出时，暂停所有的多线程任务，并回收已暂停的线程
	 */
	static void destroyMagazineManager(Activity activity){
		//1、获取同时执行的多线程管理类
		DownloadManager downloadManager =DownloadManager.getInstance(activity);
		
		//2、获取多线程集合
		ArrayList<LoadThread> threadList=downloadManager.getThreadList();
		
		//3、暂停所有的多线程任务
		if(threadList !=null){
			int size=threadList.size();
			for(int i=0;i<size;i++){
				// Null slots in the thread list are skipped; each live thread is flagged with
				// setDownlode(false) rather than interrupted.
				if(threadList.get(i) !=null){
					threadList.get(i).setDownlode(false);
				}
			}
		}
		
		//4、回收已暂停的线程
		DownloadManager.baoKanDownManager =null;
	}
	
	/**
	 * Same steps as destroyMagazineManager, applied to the DataDownloadManager singleton and its
	 * own static reference.
	 */
	static void destroDataManager(Activity activity){
		//1、获取同时执行的多线程管理类
		DataDownloadManager dataDownloadManager =DataDownloadManager.getInstance(activity);
		
		//2、获取多线程集合
		ArrayList<LoadThread> threadList=dataDownloadManager.getThreadList();
		
		//3、暂停所有的多线程任务
		if(threadList !=null){
			int size=threadList.size();
			for(int i=0;i<size;i++){
				if(threadList.get(i) !=null){
					threadList.get(i).setDownlode(false);
				}
			}
		}
		
		//4、回收已暂停的线程
		DataDownloadManager.baoKanDownManager =null;
	}
}
