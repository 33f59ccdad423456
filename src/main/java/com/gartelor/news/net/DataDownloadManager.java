/*
 * Holds the download items loaded from the database together with a LoadThread list of the same
 * length, where slot i belongs to item i and is null for items that were already finished when
 * loaded. An item is added, then started: its size is fetched asynchronously, stored, and its
 * worker thread launched. Pausing, resuming and removal change status codes in memory and signal
 * the workers. Worker progress is posted through mHandler by URL and applied to the item, the
 * database and the listener. One shared instance lives in a static field.
 */
package com.gartelor.news.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.LocalMagazineBean;
import com.gartelor.news.db.DB;
import com.gartelor.news.tools.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class DataDownloadManager {

	DB dataBase;
	
	private ArrayList<LoadThread> mThreadList = null;
	private DownloadManageListen downloadListener = null;

	private ArrayList<LocalMagazineBean> mMagazineBeanList = null;

	private Activity activity;

	Handler mHandler;
	
	/**
	 * Every constructor call overwrites this, so building a manager directly replaces the one
	 * getInstance returns.
	 */
	public static DataDownloadManager baoKanDownManager = null;

	public static final int TYPE_FILESIZE 		= 1;
	public static final int TYPE_DOWNLOADSIZE 	= 2;
	
	public DataDownloadManager(Activity activity){
		
		dataBase = DB.getInstance(activity);
		
		
		// Thread callbacks post their URL here, and the item is looked up on the thread that built
		// the manager, which is also the one that removes items. A removed item is dropped.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {

				// Result codes from a worker: 0 marks completion, a positive value is the bytes
				// downloaded so far, and -1 marks a stopped download.
				case 1:
				{		
					int result = msg.getData().getInt("result");
					String url = msg.getData().getString("url");
					int size = mThreadList.size();
					int index = 0;
					while (index < size && !url.equalsIgnoreCase(mMagazineBeanList.get(index).getDownpath()))
						index++;
					if (index >= size) {
						Log.v("newslog", "文件已经被删除!");
						return ;
					}
						String downPath = mThreadList.get(index).getDownPath();
					
					if (result == 0) {				
						//  下载完成
							
						// data 表 status->3: 完成下载 
						DB.getInstance(activity).updateDataStatus(3, downPath); 
							
						mMagazineBeanList.get(index).setStatus("3");
																				
					} else  if (result > 0) {
						/*  result 是文件下载长度  */
						mMagazineBeanList.get(index).setDownlength(String.valueOf(result));
						
						int mIndex = mMagazineBeanList.get(index).getIndex();
						int updateLen = mMagazineBeanList.get(index).getUpdateFilesize();
						// Throttles progress: the item's counter counts messages, and once
						// counter×1024 exceeds getUpdateFilesize() the listener gets
						// TYPE_DOWNLOADSIZE (2) instead of the byte count and the counter restarts
						// at 1. With 4096, counters 0 to 4 pass the bytes, and at counter 5 (5120
						// > 4096) the listener gets 2.
						if (mIndex * 1024 > updateLen) {
							result = TYPE_DOWNLOADSIZE;
							mMagazineBeanList.get(index).setIndex(1);
						} else {
							mIndex++;
							mMagazineBeanList.get(index).setIndex(mIndex);
						}
					} else if (result == -1) {
							// 结束下载时 ,保存下载文件长度到数据库
							int fileSize = mThreadList.get(index).getFileLength();
							int downSize = mThreadList.get(index).getDownLength();

							DB downService = DB.getInstance(activity);
							downService.updateDataStatus(1, downPath); 
							downService.updateDataDownLength(downPath ,downSize , fileSize );
							
							mMagazineBeanList.get(index).setStatus("1");
							mMagazineBeanList.get(index).setIndex(1);
							
						} 
											
					// The type is TYPE_DOWNLOADSIZE for all results; len is 0, -1, a byte count,
					// or 2 after throttling.
					if (downloadListener != null)
						downloadListener.downloadManageResult(TYPE_DOWNLOADSIZE, index, result);
					
				}
					break;
				default:
					break;
				}

			}	
		};
		
		this.activity = activity;
		baoKanDownManager = this;
		// Start-up check: if the download directory is absent and the database has a nonzero
		// count, deleteShuJu runs before the list is loaded below.
		File dir = new File(FileUtil.getSdDir().toString() + C_SYSTEM_SETTING.DIR_BAOKAN_DOWNLOAD);
		if (!dir.exists()) {
			int count = DB.getInstance(activity).CountDataCount();
			File[] fileList = dir.listFiles(
						new FilenameFilter () {
							
							public boolean accept(File dir, final String name) {
								return name.endsWith(".pdf");
								
							}
						});
			
			// listFiles returns null when the directory is missing
			if (count != 0 && (fileList == null || fileList.length == 0)) {
				DB.getInstance(activity).deleteShuJu();
			}
		}
		
		mMagazineBeanList = dataBase.getDataList();
		setThreadList();
	}
	
	/**
	 * Creates the manager on the first call only; later calls ignore their activity and keep the
	 * first one.
	 */
	public static DataDownloadManager getInstance(Activity activity) {

		if (baoKanDownManager == null) {
			baoKanDownManager = new DataDownloadManager(activity);
		}

		return baoKanDownManager;
	}

	public ArrayList<LoadThread> getThreadList(){
		return mThreadList;
	}
	public ArrayList<LocalMagazineBean> updateMagzineData() {
		
		return mMagazineBeanList;
	}

	public void setDownloadManageListen(DownloadManageListen l){
		downloadListener = l;
	}
	
	private void setThreadList() {
		
		mThreadList = new ArrayList<LoadThread>();
		
		for (int i = 0; i < mMagazineBeanList.size(); i++) {
			
			LoadThread mThread = null;
			
			// A finished item (status 3) leaves a null slot, so the indices still line up.
			if (!mMagazineBeanList.get(i).getStatus().equalsIgnoreCase("3")) {
				
				String downUrl = mMagazineBeanList.get(i).getDownpath();
				String downLen = mMagazineBeanList.get(i).getDownlength();
				String fileName = mMagazineBeanList.get(i).getMagazinepath();
				String fileSize = mMagazineBeanList.get(i).getFilesize();
				// Lengths are stored as strings; a non-numeric value makes Integer.parseInt throw
				// NumberFormatException.
				int downLength = Integer.parseInt(downLen);
				int fileLength = Integer.parseInt(fileSize);
				
				mThread = new LoadThread(downUrl, downLength, fileName, fileLength, i);
				
				mThread.setThreadDownListen(
						new LoadThread.threadListen() {
							
							public void threadDownloadLength(int len, String url) {
								
								// The handler looks the item up by URL, not by the index it was
								// built with, since removals shift indices.
								Message msg = new Message();
								msg.what = 1;
								msg.getData().putInt("result", len);
								msg.getData().putString("url", url);
								mHandler.sendMessage(msg);
								
							}

						});
				
			} 
			mThreadList.add(mThread);
		}
	}

	/**
	 * Returns false if the URL is already listed, compared ignoring case. Otherwise it saves a row
	 * with zero numeric fields, appends an item with status 0 and a worker at the same index, and
	 * leaves the worker unstarted.
	 */
	public boolean addNewDownloadDatum(String down_url, String imgString, String fileString, String titleString, String date) {
		
		int size = mMagazineBeanList.size();
		for (int i = 0; i < size; i++) {
			if (mMagazineBeanList.get(i).getDownpath().equalsIgnoreCase(down_url)) {
				return false;
			}
		}
		
		DB downService = DB.getInstance(activity);
		downService.saveData(0, down_url, 0, 0, imgString, fileString, 0, titleString, date);
		
		LocalMagazineBean magazineBean = new LocalMagazineBean();
		magazineBean.setThreadId("0");
		magazineBean.setDownpath(down_url);
		magazineBean.setDownlength("0");
		magazineBean.setFilesize("0");
		magazineBean.setImagepath(imgString);
		magazineBean.setMagazinepath(fileString);
		magazineBean.setStatus("0");
		magazineBean.setTitle(titleString);
		magazineBean.setDate(date);
		mMagazineBeanList.add(magazineBean);

		LoadThread mThread = new LoadThread(down_url, 0, fileString, 0,
						mMagazineBeanList.size() - 1);
		mThread.setThreadDownListen(new LoadThread.threadListen() {

			public void threadDownloadLength(int len, String url) {
				
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putInt("result", len);
				msg.getData().putString("url", url);
				mHandler.sendMessage(msg);
			}
			
		});
		mThreadList.add(mThread);
		return true;
	}
	
	
	/**
	 * Sets status 4 before the bounds check, so index must be valid for mMagazineBeanList. The
	 * size request then runs asynchronously, and its callback decides whether to start the worker.
	 */
	public void startDownloadNewDatum(int index) {
		
		//设置状态为resume
		mMagazineBeanList.get(index).setStatus("4");
		mMagazineBeanList.get(index).setIndex(0);
		
		if (mThreadList != null && index < mThreadList.size()) {

			LocalMagazineBean magazineBean = mMagazineBeanList.get(index);
			
			AsynGetFileSize asynGetSize = new AsynGetFileSize(magazineBean.getDownpath());
			asynGetSize.setAsynGetFileSizeFun(
					new AsynGetFileSize.AsynGetFileSizeListen() {
						public void AsynDownloadResult(int size , String url) {
							
							// Finds the item again by URL, because a removal while the request was
							// pending shifts indices; if the item is gone, the callback returns
							// without notifying.
							int count = 0;
							for (count = 0; count < mMagazineBeanList.size(); count ++) {
								String urlString = mMagazineBeanList.get(count).getDownpath();
								if (urlString.equalsIgnoreCase(url)) {
									break;
								}
							}
							
							if (count >= mMagazineBeanList.size()) {
								return ; 
							}
							
							if (size <= 0) {		
								
								DB.getInstance(activity).updateDataStatus(5,url); 
								mMagazineBeanList.get(count).setStatus("5");;
								
							} else  {
								// 设置文件大小 启动下载线程
								Log.v("newslog", "get file size->status = " + mMagazineBeanList.get(count).getStatus());
								
								// Status 4 means the start still stands, so the worker runs.
								// Status 5 means endGetFileSize was called meanwhile, so the size
								// is stored and the item is parked at status 1 without starting.
								if (mMagazineBeanList.get(count).getStatus().equalsIgnoreCase("4")) {
									
									// 更新数据库 
									DB downService = DB.getInstance(activity);
									downService.updateDataStatus(2,url);
									downService.updateDataDownLength(url , 0 , size );
									
									mMagazineBeanList.get(count).setStatus("2");
									mMagazineBeanList.get(count).setFilesize(String.valueOf(size));
									mThreadList.get(count).setFileLength(size);							
									
									LoadThread mThread = mThreadList.get(count);
									mThread.setPriority(7);
									if(!mThread.isAlive()){//判断线程状态，保证只启动一次。
										mThread.start();
									}
									
								} else if (mMagazineBeanList.get(count).getStatus().equalsIgnoreCase("5")) {
									// 更新数据库 
									DB downService = DB.getInstance(activity);									
									downService.updateDataStatus(1,url);
									downService.updateDataDownLength(url , 0 , size );
									
									mMagazineBeanList.get(count).setStatus("1");
									mMagazineBeanList.get(count).setFilesize(String.valueOf(size));							
								}
								
							}

							// 返回调用执行结果
							if (downloadListener != null) {
								// Also reached when size is 0 or negative, so the listener learns
								// of failure through len.
								downloadListener.downloadManageResult(TYPE_FILESIZE, count, size);
							}

						}
					});

			asynGetSize.execute();
			
		}
		
	}

	/**
	 * A Java Thread can be started only once, so resuming builds a fresh LoadThread from the saved
	 * downlength. The new thread takes the old one's index to keep the two lists aligned.
	 */
	public void playDatum(int index) {
		
		LocalMagazineBean magazineBean = mMagazineBeanList.get(index);
		
		//设置状态
		magazineBean.setStatus("2");
		magazineBean.setIndex(0);
		
		String downUrl = magazineBean.getDownpath();
		int downLength = Integer.parseInt(magazineBean.getDownlength());
		String fileName = magazineBean.getMagazinepath();
		int fileLength = Integer.parseInt(magazineBean.getFilesize());
				
		mThreadList.remove(index);
		LoadThread mThread = new LoadThread(downUrl, downLength, fileName, fileLength, index);

		mThread.setThreadDownListen(
				new LoadThread.threadListen() {
					public void threadDownloadLength(int len, String url) {
						Message msg = new Message();
						msg.what = 1;
						msg.getData().putInt("result", len);
						msg.getData().putString("url", url);
						mHandler.sendMessage(msg);
					}
				});

		mThreadList.add(index, mThread);
		mThread.setPriority(7);//定义线程优先级
		mThread.start();
		
	}
	

	/**
	 * Deletes the row by URL, stops the worker and detaches its listener so it posts nothing
	 * further, then removes the worker and the item at the same index. The later workers get their
	 * new index, and the handler drops any message already queued for this URL.
	 */
	public void removeMagzine(int index,LocalMagazineBean bean) {
		
		/**
		 * 功能描述：根据下载路径删除文件，本地下载的pdf文件
		 * 参数描述：@bean
		 */
		DB downService = DB.getInstance(activity);
		downService.delDownloadPdfByDown(bean.getDownpath());
		
		if(mThreadList.get(index) != null){
			mThreadList.get(index).setDownlode(false);
			mThreadList.get(index).setThreadDownListen(null);
		}
		
		mThreadList.remove(index);
		for(int i=index;i<mThreadList.size();i++){
			if (mThreadList.get(i)!=null) {
				mThreadList.get(i).setIndex(i);
			}
		}
		mMagazineBeanList.remove(index);
	}
	
	
	/**
	 * Changes only the in-memory status and tells the worker to stop; the database is updated when
	 * the handler receives the worker's -1.
	 */
	public void endDownload(int index){
		mMagazineBeanList.get(index).setStatus("1");
		if (mThreadList != null && index < mThreadList.size()) {
			mThreadList.get(index).setDownlode(false);
		}
	}
	
	/**
	 * Cancels a pending size request by status only; the size callback sees 5 and parks the item
	 * instead of starting it.
	 */
	public void endGetFileSize(int index){
		mMagazineBeanList.get(index).setStatus("5");
	}
	
	/**
	 * Re-arms a pending size request, so its callback will start the worker once the size arrives.
	 */
	public void playGetFileSize(int index){
		mMagazineBeanList.get(index).setStatus("4");
	}
	
	public interface DownloadManageListen {
		public void downloadManageResult(int type, int index, int len);
	}

	
}
