/*
 * Shows the locally tracked downloads as a cover gallery and lets the user start, pause, open or
 * delete each one. The list comes from the shared DataDownloadManager through updateData and is
 * reassigned wholesale on every reload. The adapter, the click handlers and the manager callback
 * all read the same mBeanList field. The gallery shows the list in reverse, so every handler maps
 * a gallery position p to list index size-1-p before looking up an item. A finished item (status
 * 3) opens its PDF through an outside viewer, and every other status is routed to
 * pdfDatumClick(int), which drives the download through the manager.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.LocalMagazineBean;
import com.gartelor.news.net.AsyncDownLoadXml;
import com.gartelor.news.net.DataDownloadManager;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.NetUtil;
import com.gartelor.news.tools.UnZip;
import com.gartelor.news.tools.Util;
import com.gartelor.news.tools.XmlSdBackup;
import com.gartelor.news.view.NavigationButton;

import org.apache.http.HttpStatus;

import java.io.File;
import java.util.ArrayList;

public class DataGallery extends Activity {

	private ImageView gall_image;
	private NavigationButton navigationBtn;
	/**
	 * Singleton fetched per context. onResume fetches it again and registers the listener on it
	 * again.
	 */
	DataDownloadManager downloadManager = null;
	private ImageAdapter dataAdapter;// 数据汇适配器
	/**
	 * Reassigned on each reload rather than edited here, so the gallery shows new data only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<LocalMagazineBean> mBeanList;

	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_gallery);
		downloadManager = DataDownloadManager.getInstance(this);
		
		navigationBtn = new NavigationButton(this);
		navigationBtn.hilightBottomBtn(3);
		gall_image = (ImageView) findViewById(R.id.gall_image);
		Gallery gallery = (Gallery) findViewById(R.id.Gallery01);

		gall_image.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncDownLoadXml asyncDownLoadXml = new AsyncDownLoadXml();
				NetUtil.CreatNetWaiting(DataGallery.this, asyncDownLoadXml);
				// Downloads the data list XML into C_SYSTEM_SETTING.DATA_FILE while a waiting
				// dialog tied to the task is shown. The listener below decides where to go once it
				// finishes.
				asyncDownLoadXml.execute("http://news.example/zgnyb/api/datalist.php",C_SYSTEM_SETTING.DATA_FILE);
				asyncDownLoadXml.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen() {
					@Override
					public void AsynDownloadResult(int returnCode) {
						// Only HTTP 200 counts as success. Both branches close the waiting dialog
						// before doing anything else.
						if (returnCode == HttpStatus.SC_OK)
						{
							NetUtil.destroyNetWaiting();
							Intent intent = new Intent(DataGallery.this,DataActivity.class);
							startActivity(intent);
						}
						else {
							NetUtil.destroyNetWaiting();
							// Any other code falls back to a saved backup of the same file.
							// DataActivity opens only if that backup exists; otherwise the network
							// error dialog is shown.
							String fileName = XmlSdBackup.getBackUpFile(C_SYSTEM_SETTING.DATA_FILE);
							if(fileName != null){
								Util.displayToast(DataGallery.this, "网络下载失败！加载缓存文件！");
								Intent intent = new Intent(DataGallery.this,DataActivity.class);
								startActivity(intent);
							}
							else
							{
								Util.showNetErrDialog(DataGallery.this);
							}
						}
					}
				});
			}
		});

		// The list must be loaded before the adapter is attached, because getCount and getView
		// read mBeanList directly.
		mBeanList = updateData();
		SetDownloadManagerListen();

		dataAdapter = new ImageAdapter();
		gallery.setAdapter(dataAdapter);

		gallery.setBackgroundResource(R.color.gallery);

		// 给碟片Gallery设置一个监听器
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// The gallery shows the list reversed: with 4 items, position 0 maps to index 3
				// and position 3 to index 0.
				int index = mBeanList.size() - 1 - position;

				LocalMagazineBean tempData = mBeanList.get(index);

				String xmlPath = tempData.getMagazinepath();

				// Finished files are looked for under energynews/baokan on external storage, not
				// the DIR_DATUM folder that pdfDatumClick(int) checks.
				String fullPath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/energynews/baokan/"
						+ xmlPath;
				// parseInt throws NumberFormatException if the status string is not numeric.
				int status = Integer.parseInt(tempData.getStatus());
				// 如果数据还没有下载完成，交给下载控制处理
				if (status!= 3) {
					// Receives the already reversed list index, not the gallery position, and
					// handles every status other than 3, including 0.
					pdfDatumClick(index);
				}
				else
				{
					// A finished item whose file is gone shows a notice instead of launching the
					// viewer on a missing path.
					if(FileUtil.isFileExist(fullPath))
					{
						pdfDatumClick(fullPath);
					}
					else
					{
				    	//Dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(DataGallery.this);
						builder.setMessage("下载的数据已被删除！");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			}
		});

		// 资料长按删除
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same reversal as the click handler. The resulting index is also what
				// removeMagzine receives.
				int index = mBeanList.size() - 1 - position;

				LocalMagazineBean mapinfo = mBeanList.get(index);

				String xmlPath = mapinfo.getMagazinepath();
				final String fullPath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/energynews/baokan/"
						+ xmlPath;
				final LocalMagazineBean mapinfoTemp = mapinfo;
				final int temp = index;
				// 显示提示信息
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DataGallery.this);
				builder.setMessage("是否要删除此资料？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The file is removed first and then the manager's record. The
								// list is then reloaded and the adapter notified, so the gallery
								// drops the item.
								File f = new File(fullPath);
								if (f.exists()) {
									f.delete();
								}

								downloadManager.removeMagzine(temp, mapinfoTemp);
								mBeanList = updateData();
								dataAdapter.notifyDataSetChanged();
								Toast.makeText(DataGallery.this, "删除成功",
										Toast.LENGTH_SHORT).show();
								// Reloads the list once more and registers the manager listener
								// again.
								onResume();
							}
						});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				// Returning true consumes the long press, so the item click handler does not also
				// fire.
				return true;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		navigationBtn.hilightBottomBtn(3);

		mBeanList = updateData();
		// The singleton is fetched again and the listener set again, so manager callbacks reach
		// this instance.
		downloadManager = DataDownloadManager.getInstance(this);

		SetDownloadManagerListen();

	}

	/**
	 * Every callback reloads the list first. For type TYPE_FILESIZE, only a positive value refreshes the view.
	 * For other types, values 0, 2 and -1 refresh and other values leave the view as is. Value 0
	 * also copies every item's cover from the cache folder into the download folder.
	 */
	private void SetDownloadManagerListen() {
		downloadManager
				.setDownloadManageListen(new DataDownloadManager.DownloadManageListen() {

					@Override
					public void downloadManageResult(int type, int pos, int value) {
						// The reload comes before the type check, so callbacks that do not refresh
						// the view still update mBeanList.
						mBeanList = updateData();

						if (type == DataDownloadManager.TYPE_FILESIZE) {
							if (value > 0) {
								dataAdapter.notifyDataSetChanged();
							}
						} else {
							if (value == 0) {
								dataAdapter.notifyDataSetChanged();
								// Copies each cover from energynews/cache into the download folder
								// under the same relative name. getView tries the cache first and
								// falls back to this copy.
								for (LocalMagazineBean bean : mBeanList) {
									String imgPath = bean.getImagepath();
									String fullPath = Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/energynews/cache/"
											+ imgPath;

									String savePath = FileUtil.getSdDir()
											.toString()
											+ C_SYSTEM_SETTING.DIR_BAOKAN_DOWNLOAD;
									File saveFile = new File(savePath + "/"
											+ imgPath);
									File tempFile = new File(fullPath);

	 								FileUtil.File_copyFile(tempFile.getAbsolutePath(), saveFile.getAbsolutePath());

								}

							} else if (value == 2) {
								dataAdapter.notifyDataSetChanged();
							} else if (value == -1) {
								dataAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * Every reload in this class goes through here, so it needs downloadManager to be set, as
	 * onCreate does first.
	 */
	public ArrayList<LocalMagazineBean> updateData() {
		return downloadManager.updateMagzineData();
	}

	/**
	 * Builds a fresh view on each getView call and ignores convertView. getItem and getItemId just
	 * return the position.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int index = mBeanList.size() - 1 - position;

			LocalMagazineBean mapinfo = mBeanList.get(index);
			LayoutInflater inflater = LayoutInflater.from(DataGallery.this);
			View v = inflater.inflate(R.layout.imagebac, null);
			ImageView imageview = (ImageView) v.findViewById(R.id.image);
			ProgressBar ProgressBar1 = (ProgressBar) v.findViewById(R.id.downloadbar1);

			String imgPath = mapinfo.getImagepath();
			String fullPath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/energynews/cache/"
					+ imgPath;
			// decodeFile returns null for a missing or unreadable file, which triggers the
			// download-folder fallback. If both fail, the image is set to null and stays empty.
			Bitmap mBitmap = BitmapFactory.decodeFile(fullPath);
			// 先到cache里面寻找相关的文件图片，如果没有，从下载目录里面获取
			if (null == mBitmap) {
				String download_path = FileUtil.getSdDir().toString()
						+ C_SYSTEM_SETTING.DIR_BAOKAN_DOWNLOAD + "/" + imgPath;
				mBitmap = BitmapFactory.decodeFile(download_path);
			}

			imageview.setImageBitmap(mBitmap);

			String status = mapinfo.getStatus();
			
			//等待下载
			if (status.equalsIgnoreCase("0")) {
				startDownLoadNewDatum(index);
				ProgressBar1.setVisibility(View.VISIBLE);
			} else {
				if (!status.equalsIgnoreCase("3")) {
					ProgressBar1.setVisibility(View.VISIBLE);
					// Bar maximum is filesize and progress is downlength, both parsed as integers.
					// For example, 1000 and 250 show a quarter-filled bar; a non-numeric value
					// throws.
					ProgressBar1.setMax(Integer.valueOf(mBeanList.get(index)
							.getFilesize()));//设置进度条的最大刻度
					ProgressBar1.setProgress(Integer.valueOf(mBeanList.get(
							index).getDownlength()));//设置当前进度
				}

				else if (status.equalsIgnoreCase("3")) {

					ProgressBar1.setVisibility(View.INVISIBLE);
				}
			}

			return v;
		}

	}

	public static final String MIME_TYPE_PDF = "application/pdf";

	/**
	 * True when at least one activity answers a default ACTION_VIEW for application/pdf. The
	 * result decides between opening the file and showing the install prompt.
	 */
	public static boolean canDisplayPdf(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType(MIME_TYPE_PDF);
		if (packageManager.queryIntentActivities(testIntent,
				PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
			return true;
		}
		return false;
	}

	public void pdfDatumClick(String filename) {
		if (!canDisplayPdf(DataGallery.this)) {
			DispPromptPdfDialog();
		} else {
			DisplayPdfFile(filename);
		}
	}

	public void DisplayPdfFile(String filePath) {
		Intent intent = getPdfFileIntent(filePath);
		startActivity(intent);
	}

	//打开pdf控制器
	public static Intent getPdfFileIntent(String param) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, MIME_TYPE_PDF);
		return intent;
	}

	/**
	 * Dialog 展示提示PDF装阅读器
	 */
	public void DispPromptPdfDialog() {
		//Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(DataGallery.this);
		builder.setMessage("你没有安装pdf阅读工具！");
		builder.setTitle("提示");
		builder.setNegativeButton("确定",new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (NewsEnergyApplication.mIsDisplayMain)
			{
				Intent i = new Intent(DataGallery.this, Main.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
			else
			{
				Intent i = new Intent(DataGallery.this, Info.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("getdata", "0");
				startActivity(i);
			}
			flag = true;
		} else {

			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void playDownLoadDatum(int position) {

		downloadManager.playDatum(position);
	}

	public void endDownLoadDatum(int position) {

		downloadManager.endDownload(position);
	}

	public void endGetFileSize(int position) {

		downloadManager.endGetFileSize(position);
	}

	/**
	 * Same manager call as startDownLoadNewDatum; used for status 5.
	 */
	public void playGetFileSize(int position) {
		downloadManager.startDownloadNewDatum(position);
	}

	public void startDownLoadNewDatum(int position) {

		downloadManager.startDownloadNewDatum(position);
	}

	/**
	 * Takes a list index, not a gallery position. Statuses 1, 2, 4 and 5 call playDatum,
	 * endDownload, endGetFileSize and startDownloadNewDatum, each returning early. Any other
	 * status falls through to the unzip step.
	 */
	public void pdfDatumClick(int position) {

		int maxPos = mBeanList.size() - 1;
		File sdDir = FileUtil.getSdDir();
		String sdpath = sdDir.toString();
		String filedir = sdpath + C_SYSTEM_SETTING.DIR_DATUM;

		// 如果数据还没有下载完成
		if (position <= maxPos) {
			int index = position;

			String status = mBeanList.get(index).getStatus();
			// 准备下载
			if (status.equalsIgnoreCase("1")) {
				playDownLoadDatum(index);	
				// playDatum is called before the network check, so the error dialog does not
				// cancel the request.
				boolean netBool = NetUtil.isNetOK(this);
				if(netBool){
				    Util.displayToast(this, "开始下载此资料！");
				}
				else{
					Util.showNetErrDialog(this);
				}
				return;
			} else if (status.equalsIgnoreCase("2")) {
				// 正在下载中
				endDownLoadDatum(index);
				Util.displayToast(this, "暂停下载此资料！");
				return;
			} else if (status.equalsIgnoreCase("4")) {
				//等候中、、、、
				endGetFileSize(index);
				Util.displayToast(this, "暂停下载此资料！");
				return;
			} else if (status.equalsIgnoreCase("5")) {
				// 重新下载
				playGetFileSize(index);
				Util.displayToast(this, "开始下载此资料！");
				return;
			}
		}
		
		//已下载，待解压数据

		if (position <= maxPos) {
			int index = position;

			// Path is DIR_DATUM plus the item's magazinepath. If that file is absent, nothing
			// happens.
			String fullPath = filedir + mBeanList.get(index).getMagazinepath();

			boolean exit = FileUtil.isFileExist(fullPath);

			if (exit) {

				UnZip unZip = new UnZip(filedir
						+ mBeanList.get(index).getMagazinepath());
				// 判断是否解压
				if (unZip.getStaus()) {
					Toast.makeText(this, "解压成功！", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(this, BaoKanContent.class);
					startActivity(intent);
				} else {
					Toast.makeText(this, "解压失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
