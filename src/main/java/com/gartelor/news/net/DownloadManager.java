/*
 * Keeps the bookshelf of magazine downloads as two parallel lists that share the same indices: the
 * records read from DB, and one LoadThread per record, or null for records whose status is 3. A
 * new download stores a row, then fetches the file size asynchronously. Its thread starts only if
 * that fetch succeeds while the status is still 4. Each LoadThread posts its progress to mHandler,
 * which finds the record by URL, updates status and lengths in memory and in DB, and passes the
 * result to the listener. Stop, resume and remove work on both lists by index, so callers must
 * pass indices in the lists' current order.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DownloadManager {

	private Activity activity;
	DB dataBase;
	/**
	 * Parallel to mMagazineBeanList: entry i belongs to record i, and entries for status-3 records
	 * are null.
	 */
	private ArrayList<LoadThread> mThreadList = null;
	private DownloadManageListen downloadListen = null;
	/**
	 * Assigned in the constructor, so constructing directly also replaces the instance that
	 * getInstance returns.
	 */
	public static DownloadManager baoKanDownManager;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds the manager, and every LoadThread report is handled there.
	 */
	Handler mHandler;
	private ArrayList<LocalMagazineBean> mMagazineBeanList = null;
	public static final int TYPE_FILESIZE = 1;
	public static final int TYPE_DOWNLOADSIZE = 2;

	public DownloadManager(Activity activity) {
		dataBase = DB.getInstance(activity);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The only message type, posted by every threadListen callback with the thread's
				// result and download URL.
				case 1:
					int result = msg.getData().getInt("result");
					String url = msg.getData().getString("url");
					int size = mThreadList.size();
					// The entry is looked up by URL here, on the thread that removes entries, so
					// a thread that posts after its entry was removed is dropped.
					int i = 0;
					while (i < size && !url.equalsIgnoreCase(mMagazineBeanList.get(i).getDownpath())) {
						i++;
					}
					// No matching URL means the record was removed through removeMagzine before
					// this message ran.
					if (i >= size) {
						Log.v("renwy", "文件已经被删除!");
						return;
					}
					String downUrl = mThreadList.get(i).getDownPath();
					// Result 0 sets status 3 in DB and in the bean. The thread entry stays in
					// place.
					if (result == 0) {
						DB.getInstance(activity).updateStatus(3, downUrl);
						mMagazineBeanList.get(i).setStatus("3");
					} else if (result > 0) {
						mMagazineBeanList.get(i).setDownlength(
								String.valueOf(result));
						int number = mMagazineBeanList.get(i).getIndex();
						int updateLen = mMagazineBeanList.get(i).getUpdateFilesize();
						// 计数超过阈值时才通知界面刷新进度
						if ((number) * 1024 > updateLen) {
							result = 2;
							mMagazineBeanList.get(i).setIndex(1);
						} else {
							number++;
							mMagazineBeanList.get(i).setIndex(number);
						}
					} else if (result == -1) {
						int fileSize = mThreadList.get(i).getFileLength();
						int downSize = mThreadList.get(i).getDownLength();
						DB downService = DB.getInstance(activity);

						downService.updateStatus(1, downUrl);
						downService.updateDownLength(downUrl, downSize,
								fileSize);
						mMagazineBeanList.get(i).setStatus("1");
						mMagazineBeanList.get(i).setIndex(1);
					}
					// The listener gets every handled message, with the record's current list
					// index, not the thread's stored index.
					if (downloadListen != null) {
						downloadListen.downloadManageResult(TYPE_DOWNLOADSIZE,
								i, result);
					}
					break;
				default:
					break;
				}
			}
		};
		this.activity = activity;
		// The handler and the static instance are set before the DB cleanup and list loading
		// below, so a failure there still leaves the instance set.
		baoKanDownManager = this;

		// 下载目录中没有zip文件时清除书架数据
		final File bookshelfDir = new File(FileUtil.getSdDir().toString()
				+ C_SYSTEM_SETTING.DIR_BAOKAN_DOWNLOAD);
		// The directory does not exist here, so listFiles returns null. Any stored bookshelf rows
		// are therefore deleted, whatever the filter would accept.
		if (!bookshelfDir.exists()) {
			int dbCount = DB.getInstance(this.activity).CountBookshelfData();
			File[] fileCount = bookshelfDir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					if (filename.endsWith(".zip"))
						return true;
					else
						return false;
				}
			});
			if (dbCount != 0 && (fileCount == null || fileCount.length == 0)) {
				DB.getInstance(this.activity).deleteBaoKan();
			}

		}

		// 读取本地下载信息
		mMagazineBeanList = dataBase.getBookshelfData();
		Log.i("aaaa", "mMagazineBeanList.size : " + mMagazineBeanList.size());
		setThreadList();
	}

	/**
	 * Lazy singleton without synchronization. Call it from the thread whose Looper the handler
	 * should use, because only the first call builds the handler.
	 */
	public static DownloadManager getInstance(Activity activity) {
		if (baoKanDownManager == null) {
			baoKanDownManager = new DownloadManager(activity);
		}
		return baoKanDownManager;
	}

	/**
	 * 获取thread数组
	 */
	public ArrayList<LoadThread> getThreadList() {
		return this.mThreadList;
	}

	/**
	 * 获取mMagazineBeanList
	 */
	public ArrayList<LocalMagazineBean> getUpdateMagzineData() {
		return this.mMagazineBeanList;
	}

	/**
	 * 设定下载状态的监听接口
	 * 
	 * @param listener
	 */
	public void setDownloadManageListen(DownloadManageListen listener) {
		downloadListen = listener;
	}

	/**
	 * 通过之前获取的下载数据设定Thread数组
	 */
	private void setThreadList() {

		// Rebuilds the thread list from scratch, one entry per record, so indices line up with
		// mMagazineBeanList.
		mThreadList = new ArrayList<LoadThread>();
		for (int i = 0; i < mMagazineBeanList.size(); i++) {
			LoadThread thread = null;
			// Status-3 records get a null slot rather than no slot, which keeps both lists
			// aligned.
			if (!(mMagazineBeanList.get(i).getStatus().equalsIgnoreCase("3"))) {
				String downUrl = mMagazineBeanList.get(i).getDownpath();
				String downLength = mMagazineBeanList.get(i).getDownlength();
				String filePath = mMagazineBeanList.get(i).getMagazinepath();
				String fileSize = mMagazineBeanList.get(i).getFilesize();
				// Stored lengths are strings. A non-numeric value throws NumberFormatException and
				// stops construction of the manager.
				int downlength = Integer.parseInt(downLength);
				int filesize = Integer.parseInt(fileSize);
				thread = new LoadThread(downUrl, downlength, filePath, filesize,
						i);
				thread.setThreadDownListen(new LoadThread.threadListen() {

					@Override
					public void threadDownloadLength(int result, String url) {
						Message msg = new Message();// 创建Message 对象
						msg.what = 1;

						msg.getData().putInt("result", result);
						msg.getData().putString("url", url);
						mHandler.sendMessage(msg);
					}
				});

			}
			// Added outside the if, so a null entry is also appended.
			mThreadList.add(thread);

		}

	}

	/**
	 * 添加新的下载文件
	 */
	public boolean addNewDownloadDatum(String down_url, String imagepath,
			String filepath, String title) {
		// Duplicate check on the URL, ignoring case. An existing URL returns false and nothing is
		// stored.
		int downDataNum = mMagazineBeanList.size();// 所有杂志
		for (int i = 0; i < downDataNum; i++) {
			String downUrlFromDataArray = mMagazineBeanList.get(i).getDownpath();
			if (downUrlFromDataArray.equalsIgnoreCase(down_url)) {
				return false;
			}
		}
		DB down = DB.getInstance(activity);
		Date date = new Date();
		SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss");
		String   timestamp   =   sdf.format(date);
		// The row starts with zero lengths and status 0, plus a yyyyMMddHHmmss timestamp such as
		// 20240101093000 for 09:30:00.
		down.saveBookshelf(0, down_url, 0, 0, imagepath, filepath, 0, title,timestamp);

		LocalMagazineBean downDatum = new LocalMagazineBean();
		downDatum.setThreadId("0");
		downDatum.setDownpath(down_url);
		downDatum.setDownlength("0");
		downDatum.setFilesize("0");
		downDatum.setImagepath(imagepath);
		downDatum.setMagazinepath(filepath);
		downDatum.setStatus("0");
		downDatum.setTitle(title);

		// 添加到mMagazineBeanList
		mMagazineBeanList.add(downDatum);
		// 添加到线程队列
		LoadThread loadThread = new LoadThread(down_url, 0, filepath, 0,
				mMagazineBeanList.size() - 1);
		loadThread.setThreadDownListen(new LoadThread.threadListen() {

			@Override
			public void threadDownloadLength(int result, String url) {
				Message msg = new Message();// 创建Message 对象
				msg.what = 1;

				msg.getData().putInt("result", result);
				msg.getData().putString("url", url);
				mHandler.sendMessage(msg);
			}
		});
		// Added right after the bean, so both lists grow by one at the same last index.
		mThreadList.add(loadThread);
		// The thread is not started here. startDownloadNewDatum starts it once the file size is
		// known.
		startDownloadNewDatum(mMagazineBeanList.size() - 1);
		return true;

	}

	/**
	 * 异步获取文件长度，成功后开始下载
	 * 
	 * @param index
	 */
	public void startDownloadNewDatum(int index) {
		Log.i("aaa", "thread index:" + index);
		// Status 4 marks the size request as running. endGetFileSize can switch it to 5 before the
		// async result arrives.
		mMagazineBeanList.get(index).setStatus("4");
		Log.i("aaa", "get(index).setStatus(4) "+mMagazineBeanList.get(index).getStatus());
		mMagazineBeanList.get(index).setIndex(0);
		// Without a matching thread slot, the status is still set to 4 but no size request runs.
		if (mThreadList != null && index < mThreadList.size()) {
			final LocalMagazineBean data = mMagazineBeanList.get(index);
			AsynGetFileSize asynGetFileSize = new AsynGetFileSize(
					data.getDownpath());
			asynGetFileSize
					.setAsynGetFileSizeFun(new AsynGetFileSize.AsynGetFileSizeListen() {

						@Override
						public void AsynDownloadResult(int result,
								String fileUrl) {
							int i;
							int index = 0;
							// Searches by URL again, because removals may have shifted indices
							// while the request ran. This local index shadows the method
							// parameter.
							for (i = 0; i < mMagazineBeanList.size(); i++) {
								String magazineUrl = mMagazineBeanList.get(i)
										.getDownpath();
								Log.v("renwy", "magzine" + i + "url = "
										+ magazineUrl);
								if (magazineUrl.equalsIgnoreCase(fileUrl)) {
									index = i;
									break;
								}
							}
							if (i >= mMagazineBeanList.size()) {// 文件被删除
								Log.v("renwy", "this url is deleted");
								return;
							}
							// A size of zero or less marks the record 5 in DB and memory, and the
							// thread is not started.
							if (result <= 0) {
								DB downService = DB.getInstance(activity);
								downService.updateStatus(5, fileUrl);
								mMagazineBeanList.get(index).setStatus(
										"5");
								Log.v("renwy", "AsynGetFileSize() error!!!!!!!!!!!!");
							} else {
								// 正常
								Log.v("renwy", "get file size->status = "
										+ mMagazineBeanList.get(
												index).getStatus());
								// Still 4 means nobody cancelled. The size is stored, the thread
								// gets the file length, and it is started only if it is not
								// already running.
								if (mMagazineBeanList.get(index)
										.getStatus().equalsIgnoreCase("4")) {
									DB downService = DB.getInstance(activity);
									downService.updateStatus(2, fileUrl);
									downService.updateDownLength(fileUrl, 0,
											result);
									mMagazineBeanList.get(index)
											.setStatus("2");
									mMagazineBeanList.get(index)
											.setFilesize(String.valueOf(result));
									if (mThreadList != null
											&& mThreadList.size() > 0) {
										mThreadList.get(index)
												.setFileLength(result);
										LoadThread lT = mThreadList
												.get(index);
										lT.setPriority(7);
										if (!lT.isAlive()) {
											lT.start();
										}
									}
								} else if (mMagazineBeanList.get(index)
										.getStatus().equalsIgnoreCase("5")) {
									// Status 5 at this point came from endGetFileSize. The size is
									// saved and the record becomes 1, so a later playDatum can
									// resume without starting now.
									DB downService = DB.getInstance(activity);
									downService.updateStatus(1, fileUrl);
									downService.updateDownLength(fileUrl, 0,
											result);
									mMagazineBeanList.get(index)
											.setStatus("1");
									mMagazineBeanList.get(index)
											.setFilesize(String.valueOf(result));
								}
							}
							if (downloadListen != null) {
								downloadListen.downloadManageResult(
										TYPE_FILESIZE, index, result);
							}

						}
					});
			asynGetFileSize.execute();
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param index
	 */
	public void playDatum(int index) {
		// A Java Thread cannot be started twice, so resuming replaces the slot with a new
		// LoadThread seeded from the stored downlength and filesize.
		LocalMagazineBean data = mMagazineBeanList.get(index);
		data.setStatus("2");
		data.setIndex(0);
		String url = data.getDownpath();

		int downlength = Integer.parseInt(data.getDownlength());
		String path = data.getMagazinepath();
		int filesize = Integer.parseInt(data.getFilesize());
		// Removing and then inserting at the same index keeps the positions of the other threads
		// unchanged.
		mThreadList.remove(index);
		LoadThread newThread = new LoadThread(url, downlength, path, filesize,
				index);
		newThread.setThreadDownListen(new LoadThread.threadListen() {

			@Override
			public void threadDownloadLength(int result, String url) {
				Message msg = new Message();// 创建Message 对象
				msg.what = 1;

				msg.getData().putInt("result", result);
				msg.getData().putString("url", url);
				mHandler.sendMessage(msg);
			}
		});
		mThreadList.add(index, newThread);
		newThread.setPriority(7);
		newThread.start();
	}

	/**
	 * 删除下载记录与线程
	 * 
	 * @param index
	 */
	public void removeMagzine(int index, LocalMagazineBean bookDownDatum) {
		DB downService = DB.getInstance(activity);
		downService.delete(bookDownDatum.getDownpath());
		// The old thread is stopped and its listener detached before removal, so it posts no more
		// progress for an index that will shift.
		if (mThreadList.get(index) != null) {
			mThreadList.get(index).setDownlode(false);
			mThreadList.get(index).setThreadDownListen(null);
		}
		mThreadList.remove(index);
		// 重新编号剩下的
		for (int i = index; i < mThreadList.size(); i++) {
			// Later threads are renumbered to their new positions. Null slots for completed
			// records are skipped.
			if (mThreadList.get(i) != null) {
				mThreadList.get(i).setIndex(i);
			}

		}
		// The bean is removed last, after the thread list, so both lists shrink at the same index.
		mMagazineBeanList.remove(index);
	}

	/**
	 * 停止下载
	 * 
	 * @param index
	 */
	public void endDownload(int index) {
		// The status changes even if no thread slot exists. The running thread is only asked to
		// stop through setDownlode(false).
		mMagazineBeanList.get(index).setStatus("1");
		if (mThreadList != null && index < mThreadList.size()) {
			mThreadList.get(index).setDownlode(false);
		}
	}

	/**
	 * Changes only the in-memory status. The pending size callback reads it and then stores the
	 * size without starting the download.
	 */
	public void endGetFileSize(int index) {
		mMagazineBeanList.get(index).setStatus("5");
	}

	/**
	 * Puts the status back to 4, so a size result that is still pending will start the download as
	 * usual.
	 */
	public void playGetFileSize(int index) {
		mMagazineBeanList.get(index).setStatus("4");
	}

	/**
	 * 在DownloadManager中的接口
	 */
	public interface DownloadManageListen {

		/**
		 * 在DownloadManager中的监听
		 * 
		 * @param result
		 */
		public void downloadManageResult(int type, int index, int result);

	}

}
