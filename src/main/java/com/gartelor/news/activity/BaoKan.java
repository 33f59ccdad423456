/*
 * Shows a searchable shelf of downloaded and downloading magazines, three covers per list row, and
 * sends taps to download control, deletion or opening. The magazine list comes from the
 * DownloadManager singleton. It is reloaded on resume, on every download callback and after a
 * delete. After each reload, creatFilterList rebuilds mFilterBeanList, the array of list indices
 * that the adapter, click and delete paths all read, so the list must be rebuilt before the filter
 * and the filter before any redraw. Tapping a finished item unzips it on a worker thread, and the
 * handler then opens the content screen. A separate button downloads an XML catalogue and opens
 * the online list when it has entries.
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
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.Datum;
import com.gartelor.news.data.LocalMagazineBean;
import com.gartelor.news.net.AsyncDownLoadXml;
import com.gartelor.news.net.DownloadManager;
import com.gartelor.news.parser.DatumListParser;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.NetUtil;
import com.gartelor.news.tools.UnZip;
import com.gartelor.news.tools.Util;
import com.gartelor.news.tools.XmlSdBackup;
import com.gartelor.news.view.NavigationButton;

import org.apache.http.HttpStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class BaoKan extends Activity{

	private static final String TAG = "BaoKan.class";
	public static final String MIME_TYPE_PDF = "application/pdf";
	ListView bookShelfList;
	bookShelfAdapter shelfAdapter;
	RelativeLayout.LayoutParams book_layout_param;
	int magzIndex;
	int imgIndex;
	int bitmapIndex;
	int downloadDatum;
	EditText search_edit;
	String searchText = null;
	ImageView more_btn;
	NavigationButton navigationBtn;
	DownloadManager downloadManager = null;
	/**
	 * Replaced by a fresh list from the download manager rather than edited in place. Every index
	 * in mFilterBeanList points into this list, so the filter must be rebuilt whenever it is
	 * replaced.
	 */
	ArrayList<LocalMagazineBean> mMagazineBeanList = null;
	/**
	 * Indices into mMagazineBeanList of the items whose titles match the search text, in list
	 * order. It is null before the first rebuild and after a search that matches nothing, and then
	 * the adapter reports zero rows.
	 */
	int[] mFilterBeanList = null;

	private UnZip zip;
	/**
	 * Written by the unzip worker thread before it posts message 1, then read on the main thread
	 * by the handler.
	 */
	private boolean unzipOk;
	/**
	 * Built with the no-argument constructor while the activity is created, so messages run on the
	 * main thread, where starting activities and showing toasts is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 1 arrives after the unzip thread has set unzipOk. The content screen opens
			// only when the unzip reports success.
			switch (msg.what) {
			case 1:
				NetUtil.destroyNetWaiting();
				if (unzipOk) {
					Intent intent = new Intent(getApplicationContext(),
							BaoKanContent.class);
					startActivity(intent);

				} else {
					Toast.makeText(BaoKan.this, "解压失败！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bao_kan);
		
		search_edit = (EditText)findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(mTextWatcher);
		downloadManager = DownloadManager.getInstance(this);
		mMagazineBeanList = downloadManager.getUpdateMagzineData();
		SetDownloadManagerListen();
			
		bookShelfList = (ListView)findViewById(R.id.list_baokan);
		shelfAdapter = new bookShelfAdapter(this);
		// mFilterBeanList is still null here, so getCount returns 0 until onResume builds the
		// filter and redraws; onResume always follows onCreate.
		bookShelfList.setAdapter(shelfAdapter);
		bookShelfList.setDividerHeight(0);
		bookShelfList.setFocusable(false);

		more_btn = (ImageView)findViewById(R.id.more);
		more_btn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getMoreBaoKan();	
			}
		});
		
		navigationBtn = new NavigationButton(this);	
	}

	private void SetDownloadManagerListen(){
		downloadManager.setDownloadManageListen(new DownloadManager.DownloadManageListen() {
			@Override
			public void downloadManageResult(int what, int arg, int count) {	
				// The list and its filter are rebuilt on every callback so the adapter never draws
				// from a stale list.
				mMagazineBeanList = downloadManager.getUpdateMagzineData();
				creatFilterList(searchText);
				// With what == TYPE_FILESIZE, the shelf is redrawn only when count is positive.
				if(what ==DownloadManager.TYPE_FILESIZE){
					if(count > 0)
						shelfAdapter.notifyDataSetChanged();
				}else{				
					if(count == 0){
						shelfAdapter.notifyDataSetChanged();
						// Count 0 copies the cover of every item, not only the one just reported,
						// from the image cache folder into the magazine download folder under the
						// same file name.
						for (LocalMagazineBean temBean : mMagazineBeanList) {	
							String fileNameString = temBean.getImagepath();
							String path = FileUtil.getSdDir().toString() + C_SYSTEM_SETTING.DIR_IMG_CACHE + fileNameString;
							String savepath = FileUtil.getSdDir().toString() + C_SYSTEM_SETTING.DIR_BAOKAN_DOWNLOAD;
							File des = new File(savepath + "/" + fileNameString);
							File originalFile = new File(path);
							FileUtil.File_copyFile(originalFile.getAbsolutePath(), des.getAbsolutePath());
						}					
					}
					else if(count ==2){
						// Counts 2 and -1 only redraw. Any other count still rebuilds the list and
						// filter above but draws nothing new.
						shelfAdapter.notifyDataSetChanged();
					}
					else if(count == -1){
						shelfAdapter.notifyDataSetChanged();
					}
				}
			}
		});	
	}
	
	@Override
	protected void onResume() {
		System.gc();
		
		navigationBtn.hilightBottomBtn(1);
		// The list, then the filter with the last search text, then the rows are rebuilt in that
		// order, because each step reads the one before.
		mMagazineBeanList = downloadManager.getUpdateMagzineData();
		creatFilterList(searchText);
		shelfAdapter.notifyDataSetChanged();
		
		super.onResume();
	}
		
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			// searchText keeps the text, so later rebuilds from download callbacks, onResume and
			// deletes keep applying the same search.
			searchText = search_edit.getText().toString();
			creatFilterList(s.toString());
			shelfAdapter.notifyDataSetChanged(); 
		}
		
	};
	
	/**
	 * Makes two passes over the list. The first counts titles that contain filter as a
	 * case-sensitive substring, and the second fills an array of exactly that size with their list
	 * indices. Example: titles "a news", "b", "news c" with filter "news" give a count of 2 and
	 * the array {0, 2}. A null or empty filter gives {0, 1, 2}.
	 */
	private void creatFilterList(String filter) {
		
		int listIndex = 0;		
		int currIndex = 0;
		int length = 0;

		mFilterBeanList = null;		// 先清空
		
		if(filter == null || filter.equalsIgnoreCase("")){	// 如果是空白，则直接全部显示不进行过滤
			mFilterBeanList = new int[mMagazineBeanList.size()];
			for(listIndex=0;listIndex<mMagazineBeanList.size();listIndex++){
				mFilterBeanList[listIndex] = listIndex;
			}			
		}else{				// 如果是非空白的话，则进行过滤查找。
			// 先获得长度，以便分配空间
			for(listIndex=0;listIndex<mMagazineBeanList.size();listIndex++){
				LocalMagazineBean bean = mMagazineBeanList.get(listIndex);
				String stringTemp = bean.getTitle();
				if(stringTemp.indexOf(filter) != -1){	// 如果找到了这个字符串
					length++;	
				}
			}
			
			if(length != 0){		// 长度不为0才继续，如果是0，说明找不到
				mFilterBeanList = new int[length];
				
				// 然后对应，开始分配，赋值
				for(listIndex=0;listIndex<mMagazineBeanList.size();listIndex++){
					LocalMagazineBean bean = mMagazineBeanList.get(listIndex);
					String stringTemp = bean.getTitle();
					if(stringTemp.indexOf(filter) != -1){	// 如果找到了这个字符串
						mFilterBeanList[currIndex] = listIndex;
						currIndex++;
					}
				}
			}		
		}	
		
		if(mFilterBeanList!=null){
			Log.v("devlog", "filte list len="+mFilterBeanList.length);		}
	}
	
	/**
	 * 获取更多杂志列表
	 */
	private void getMoreBaoKan() {

		// The waiting indicator is tied to this task and is dismissed first in the result
		// callback, whatever the outcome.
		AsyncDownLoadXml asyncDown = new AsyncDownLoadXml();
		NetUtil.CreatNetWaiting(this, asyncDown);
		asyncDown.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen() {		
			@Override
			public void AsynDownloadResult(int code) {	
				NetUtil.destroyNetWaiting();	
				// On success, the entry count is read from the file XmlSdBackup finds for
				// BAOKAN_FILE, and the online list opens only when that count is non-zero.
				if (code == HttpStatus.SC_OK) {					
					if(checkNetBaokanNum() !=0){
						Intent intent = new Intent();
						intent.setClass(BaoKan.this, NetBaoKan.class);
						startActivity(intent);
					}else{
						Util.displayToast(BaoKan.this, "没有新报刊！");
					}					
				}else{			// 如果下载失败，则进行判断遍历存储卡是否有文件。
					NetUtil.destroyNetWaiting();
					// On failure, an earlier copy of the catalogue is used if XmlSdBackup finds
					// one. Without one, or if reading it throws, the network error dialog is
					// shown.
					String filename = XmlSdBackup.getBackUpFile(C_SYSTEM_SETTING.BAOKAN_FILE);
					if(filename != null){
						Util.displayToast(BaoKan.this, "网络下载失败！加载缓存文件！");
						try {
							if(checkNetBaokanNum() !=0){
								Intent intent = new Intent();
								intent.setClass(BaoKan.this, NetBaoKan.class);
								startActivity(intent);	
							}else{
								Util.displayToast(BaoKan.this, "没有新报刊！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Util.showNetErrDialog(BaoKan.this);
						}
					}else{
						Util.showNetErrDialog(BaoKan.this);
					}
				}
			}
		});
		
		String url = "http://news.example/api/magazine.php"; 
		// The result listener is attached above, before execute, so it is already in place when
		// the download finishes.
		asyncDown.execute(url, "baokan.xml");	
	}
	
	// 检查网上杂志个数，如果个数不为0才进行之后的操作，否则直接提示没有。
	private int checkNetBaokanNum(){
		// Returns 0 when no backup file is found, when parsing yields null, or when opening or
		// reading throws an IOException. Otherwise it returns the number of parsed entries.
		int count = 0;
		ArrayList<Datum> baoKanList = null;
		String filepath = XmlSdBackup.getBackUpFile(C_SYSTEM_SETTING.BAOKAN_FILE);
		if(filepath!=null){
			InputStream is;
			try {
				is = new FileInputStream(filepath);
				baoKanList = DatumListParser.XMLParser(is);
				is.close();
				if(baoKanList !=null){
					count = baoKanList.size();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
	
	public void  startDownLoadNewDatum(int datum_position){
		downloadManager.startDownloadNewDatum(datum_position);
	}
	
	public void playDownLoadDatum(int datum_position){
		downloadManager.playDatum(datum_position);
	}
	
	public void endDownLoadDatum(int datum_position){
		downloadManager.endDownload(datum_position);
	}
	
	public void endGetFileSize(int position){		
		downloadManager.endGetFileSize(position);		
	}
	
	/**
	 * Resumes an item by starting its download again through startDownloadNewDatum, the same call
	 * getView makes for status "0".
	 */
	public void playGetFileSize(int position){		
		downloadManager.startDownloadNewDatum(position);		
	}
	
	/**
	 * 处理长按删除motion
	 * @param position
	 */
	public void  DelDpfDatum(int position){
		// position is a slot number. It is mapped in reverse through mFilterBeanList, as in getView,
		// before the delete dialog is shown.
		int index = mFilterBeanList.length -1;
		int currIndex = 0;
		
		// Example: with mFilterBeanList {0, 2, 5}, slot 0 maps to entry 2, which is list index 5,
		// and slot 2 maps to list index 0. A slot past the last entry shows no dialog.
		if( position <= index ){
			currIndex = mFilterBeanList.length -1-position;
			currIndex = mFilterBeanList[currIndex];
			DispPromptDelDialog(currIndex);
		}
	}
	
	public void DispPromptDelDialog(final int index){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否要删除此资料？");
	    builder.setTitle("提示");
	    builder.setPositiveButton("确定", 
	    		new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMagazineBeanList.get(index).getDownpath();
						// The bean is taken before removal, so its file paths are still known
						// after the list is reloaded.
						LocalMagazineBean mBean = mMagazineBeanList.get(index);
						downloadManager.removeMagzine(index, mBean);
						// index came from the old list and filter, so both are rebuilt right after
						// removal and before the shelf redraws.
						mMagazineBeanList = downloadManager.getUpdateMagzineData();
						creatFilterList(searchText);
						shelfAdapter.notifyDataSetChanged();
						// Files are deleted only after the shelf has dropped the item.
						delSdDatumFile(mBean.getImagepath(), mBean.getMagazinepath());
					}

				});
	    
	    builder.setNegativeButton("取消",
	    		new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();					
					}

				});
	    builder.create().show();
	}
	
	
	
	public void delSdDatumFile(String imgpath,String datumpath){
		File sdDir = FileUtil.getSdDir(); //获取跟目录   
    	String sdPath = sdDir.toString() + C_SYSTEM_SETTING.DIR_DATUM; 
    	
    	// Paths are joined by plain concatenation, so the stored relative paths must carry any
    	// separator they need.
    	String imgpathS = sdPath + imgpath;
    	FileUtil.File_del(imgpathS);
    	
    	String datumpathS = sdPath + datumpath;
    	FileUtil.File_del(datumpathS);
	}
	
	// 要复制的文件
    private void copyPdfToSd(){
    	File sdDir = FileUtil.getSdDir(); //获取跟目录
		// Copies the bundled cpjs.pdf asset to the SD card only when no copy exists there yet. A
		// missing SD root skips the copy, and a failed open or copy is only logged.
		if(sdDir != null 
				&& FileUtil.isFileExist(sdDir.toString() + C_SYSTEM_SETTING.DIR_DATUM_CPJS) == false){	// 判断sd是否存在，不存在直接返回空
	    	String fileName = sdDir.toString() + C_SYSTEM_SETTING.DIR_DATUM_CPJS;
			InputStream fis;
			try {
				fis = getResources().getAssets().open("cpjs.pdf");		// 获取输入流
				Boolean copySuc = FileUtil.File_AssetsToSd(fis,fileName);
				if(copySuc){
					Log.v(TAG, "copy suc!");
				}else{
					Log.v(TAG, "copy fail!");
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				Log.v(TAG, "copy fail!");
			}	
		}
    }
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retV = true;
		
		// Back returns to Main, or to Info when there is no home page. CLEAR_TOP together with
		// SINGLE_TOP reuses an existing instance instead of stacking a new one. Returning true
		// consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, NewsEnergyApplication.mIsDisplayMain ? Main.class : Info.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    intent.putExtra("getdata", "0");
			startActivity(intent);
		}else{
			retV = super.onKeyDown(keyCode, event);
		}
		
		return retV;
	}
	
	public void pdfDatumClick(int position){
		int index = mFilterBeanList.length -1;
		File sdDir = FileUtil.getSdDir(); //获取跟目录   
    	String path = sdDir.toString() + C_SYSTEM_SETTING.DIR_DATUM;
    	// 点击位置经过滤列表映射到杂志列表中的位置
    	int currIndex = mFilterBeanList[mFilterBeanList.length -1- position];
    	String filePath = path + mMagazineBeanList.get(currIndex).getMagazinepath(); 
    	
		// Statuses "1", "2", "4" and "5" only change the download state and return, and a null
		// status returns at once. Any other status falls through to opening the file.
		if(position <= index){ 			// 加上下载功能
			String datumStatus = mMagazineBeanList.get(currIndex).getStatus();
			if(datumStatus == null){
				return ;
			}
			
			// "1" starts the download and "2" ends it, "4" ends the file-size step, and "5" starts
			// the download again.
			if(datumStatus.equalsIgnoreCase("1")){
				this.playDownLoadDatum(currIndex);
				Util.displayToast(this, "开始下载此资料！");
				return ;
			}else if(datumStatus.equalsIgnoreCase("2")){
				this.endDownLoadDatum(currIndex);
				Util.displayToast(this, "暂停下载此资料！");
				return ;
			}else if(datumStatus.equalsIgnoreCase("4")){			
				this.endGetFileSize(currIndex);
				Util.displayToast(this, "暂停下载此资料！");
				return ;
			}else if(datumStatus.equalsIgnoreCase("5")){			
				this.playGetFileSize(currIndex);
				Util.displayToast(this, "开始下载此资料！");
				return ;			
			}			
		}
		
		if(position <= index){
			// The archive is opened only if it is still on the SD card; otherwise a dialog reports
			// that it was removed.
			boolean ret = FileUtil.isFileExist(filePath);		
			if(ret != false){
				// Unzipping runs off the main thread. The result is stored in unzipOk, and message
				// 1 asks the handler to act on it on the main thread.
				new Thread(new Runnable(){
					@Override
					public void run(){
						NetUtil.CreatNetWaiting(BaoKan.this, null);
						// unzipOk takes the status that UnZip reports for the archive at this
						// item's magazine path.
						zip = new UnZip(path+mMagazineBeanList.get(currIndex).getMagazinepath());
						unzipOk = zip.getStaus();
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();					
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("下载的报刊已被删除！");
			    builder.setTitle("提示");
			    builder.setPositiveButton("确认", 
			    		new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();					
							}
		
						});
			    builder.create().show();	
			}
		}
    }
	
	public void DisplayPdfFile(String fName){
		// startActivity throws ActivityNotFoundException when no app handles the intent, and
		// canDisplayPdf can check for that case first.
		Intent intent = getPdfFileIntent(fName);
		startActivity(intent);
	}
	
	public static boolean canDisplayPdf(Context context)
	{
	    // True when at least one activity handles ACTION_VIEW for the PDF MIME type.
	    // MATCH_DEFAULT_ONLY keeps only activities in the default category, which startActivity
	    // chooses from.
	    PackageManager packageManager = context.getPackageManager();
	    Intent testIntent = new Intent(Intent.ACTION_VIEW);
	    testIntent.setType(MIME_TYPE_PDF);
	    if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
	        return true;
	    }
	    return false;
	}
	
	public static Intent getPdfFileIntent(String param )
	{
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        // NEW_TASK lets this intent be started from a context that is not an activity. The
	        // data is a file Uri built from the path exactly as given.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
	        Uri uri = Uri.fromFile(new File(param ));
	        intent.setDataAndType(uri, MIME_TYPE_PDF);
	        return intent ;
	}

	/** 当没有pdf软件的时候，提示用户*/
	public void DispPromptPdfDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你没有安装pdf阅读工具！");
	    builder.setTitle("提示");
	    builder.setNegativeButton("确定", 
	    		new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	    builder.create().show();
	}
	
	/**
	 * Packs three magazines into each ListView row. The row count and slot contents come from the
	 * enclosing activity's mFilterBeanList and mMagazineBeanList.
	 */
	public class bookShelfAdapter extends BaseAdapter{
	
		private LayoutInflater mInflater;
		private Context mContext;
		private Pattern pattern;
	
		public bookShelfAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}
	
		@Override
		public int getCount() {
			int iCount = 0;			// 杂志列表的数目
			int iRow = 0;			// 在ListView中行数
			if(mFilterBeanList != null){
				iCount = mFilterBeanList.length;			
			}		
	
			// Rows are the item count divided by three, rounded up: 7 items give 2 + 1 = 3 rows, 6
			// give 2, and none give 0.
			if(iCount % 3 != 0){				
				iRow = iCount/3 +1;
			}else{
				iRow = iCount/3;
			}
			return iRow;
		}
	
		@Override
		public Object getItem(int position) {
			// Rows are not backed by single objects, so no item or id is given.
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row p holds slots 3p, 3p + 1 and 3p + 2. index moves on only when a slot is filled,
			// and slots are contiguous, so once one slot is past the end every later slot in the
			// row is too and is hidden with GONE.
			int currentPosition = position*3;
			int index = currentPosition;
		
			// Rows are recycled, so the views are found once and kept in a ViewHolder tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.datum_book_shelf_list, null);
				viewHolder.layout_1 = (RelativeLayout)convertView.findViewById(R.id.img_layout1);
				viewHolder.layout_2 = (RelativeLayout)convertView.findViewById(R.id.img_layout2);
				viewHolder.layout_3 = (RelativeLayout)convertView.findViewById(R.id.img_layout3);
				viewHolder.zip_info1 = (LinearLayout)convertView.findViewById(R.id.zip_info1);
				viewHolder.zip_info2 = (LinearLayout)convertView.findViewById(R.id.zip_info2);
				viewHolder.zip_info3 = (LinearLayout)convertView.findViewById(R.id.zip_info3);		
				viewHolder.book1 = (ImageView) convertView.findViewById(R.id.book1);
				viewHolder.book2 = (ImageView) convertView.findViewById(R.id.book2);
				viewHolder.book3 = (ImageView) convertView.findViewById(R.id.book3);
				
				viewHolder.ProgressBar1 = (ProgressBar)convertView.findViewById(R.id.downloadbar1);
				viewHolder.ProgressBar2 = (ProgressBar)convertView.findViewById(R.id.downloadbar2);
				viewHolder.ProgressBar3 = (ProgressBar)convertView.findViewById(R.id.downloadbar3);
				
				viewHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
				viewHolder.tv_title2 = (TextView) convertView.findViewById(R.id.tv_title2);
				viewHolder.tv_title3 = (TextView) convertView.findViewById(R.id.tv_title3);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			int currIndex = 0;

			// 第一个杂志块显示
			if (currentPosition < mFilterBeanList.length) {
				currIndex = mFilterBeanList.length - 1 - currentPosition;
				currIndex = mFilterBeanList[currIndex];
				// The cover is reset before decoding, so a recycled row never keeps another item's
				// image when the file is missing or cannot be decoded.
				viewHolder.book1.setBackgroundResource(R.drawable.baokan);
				viewHolder.book1.setImageDrawable(null);

				String path = mMagazineBeanList.get(currIndex).getBitmapPath();
				if(path !=null){
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap != null) {
						viewHolder.book1.setImageBitmap(bitmap);
					}
				}
				
				viewHolder.tv_title1.setText(mMagazineBeanList.get(currIndex).getTitle());
				
				String datumStatus = mMagazineBeanList.get(currIndex).getStatus();
				if(datumStatus !=null){
					// Drawing an item with status "0" starts its download from here. Statuses "1"
					// and "2" reach the else branch, which shows filesize and downlength; both
					// must be integer strings for Integer.valueOf.
					if(datumStatus.equalsIgnoreCase("0")){
						startDownLoadNewDatum(currIndex);
						viewHolder.ProgressBar1.setVisibility(View.VISIBLE);
					}else if(datumStatus.equalsIgnoreCase("3")){
						viewHolder.ProgressBar1.setVisibility(View.INVISIBLE);
					}else if(datumStatus.equalsIgnoreCase("4")||datumStatus.equalsIgnoreCase("5")){
						viewHolder.ProgressBar1.setVisibility(View.VISIBLE);
						viewHolder.ProgressBar1.setProgress(0);
					}else{
						viewHolder.ProgressBar1.setVisibility(View.VISIBLE);
						viewHolder.ProgressBar1.setMax(Integer.valueOf(mMagazineBeanList.get(currIndex).getFilesize()));
						viewHolder.ProgressBar1.setProgress(Integer.valueOf(mMagazineBeanList.get(currIndex).getDownlength()));
					}
				}
				
				index = currentPosition + 1;
				viewHolder.layout_1.setVisibility(View.VISIBLE);

			} else {
				viewHolder.layout_1.setVisibility(View.GONE);
			}

			// 第二个杂志显示
			if (index < mFilterBeanList.length) { // 第二个杂志
				currIndex = mFilterBeanList.length - 1 - index;
				currIndex = mFilterBeanList[currIndex];
				viewHolder.book2.setBackgroundResource(R.drawable.baokan);
				viewHolder.book2.setImageDrawable(null);

				String path = mMagazineBeanList.get(currIndex).getBitmapPath();
				if(path !=null){
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap != null) {
						viewHolder.book2.setImageBitmap(bitmap);
					}
				}
				
				viewHolder.tv_title2.setText(mMagazineBeanList.get(currIndex).getTitle());
				
				// In this slot and the third, a null status and any status other than 0, 1, 2, 4
				// and 5 hide the progress bar, and only 1 and 2 show byte progress.
				String datumStatus = mMagazineBeanList.get(currIndex).getStatus();
				if(datumStatus == null){
					viewHolder.ProgressBar2.setVisibility(View.INVISIBLE);
				}else if(datumStatus.equalsIgnoreCase("0")){
					startDownLoadNewDatum(currIndex);
					viewHolder.ProgressBar2.setVisibility(View.VISIBLE);
				}else if(datumStatus.equalsIgnoreCase("1") || datumStatus.equalsIgnoreCase("2")){
					viewHolder.ProgressBar2.setVisibility(View.VISIBLE);
					viewHolder.ProgressBar2.setMax(Integer.valueOf(mMagazineBeanList.get(currIndex).getFilesize()));
					viewHolder.ProgressBar2.setProgress(Integer.valueOf(mMagazineBeanList.get(currIndex).getDownlength()));
				}else if(datumStatus.equalsIgnoreCase("4")||datumStatus.equalsIgnoreCase("5")){
					viewHolder.ProgressBar2.setVisibility(View.VISIBLE);
					viewHolder.ProgressBar2.setProgress(0);
				}else{					
					viewHolder.ProgressBar2.setVisibility(View.INVISIBLE);
				}
				
				index = index + 1;
				viewHolder.layout_2.setVisibility(View.VISIBLE);
			
			} else {
				viewHolder.layout_2.setVisibility(View.GONE);
			}

			// 第三个杂志显示
			if (index < mFilterBeanList.length) { // 第三个杂志
				currIndex = mFilterBeanList.length - 1 - index;
				currIndex = mFilterBeanList[currIndex];
				viewHolder.book3.setBackgroundResource(R.drawable.baokan);
				viewHolder.book3.setImageDrawable(null);

				String path = mMagazineBeanList.get(currIndex).getBitmapPath();
				if (path != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap != null) {
						viewHolder.book3.setImageBitmap(bitmap);
					}
				}
				
				viewHolder.tv_title3.setText(mMagazineBeanList.get(currIndex).getTitle());
				
				String datumStatus = mMagazineBeanList.get(currIndex).getStatus();
				if(datumStatus == null){
					viewHolder.ProgressBar3.setVisibility(View.INVISIBLE);
				}else if(datumStatus.equalsIgnoreCase("0")){
					startDownLoadNewDatum(currIndex);
					viewHolder.ProgressBar3.setVisibility(View.VISIBLE);
				}else if(datumStatus.equalsIgnoreCase("1") || datumStatus.equalsIgnoreCase("2")){			
					viewHolder.ProgressBar3.setVisibility(View.VISIBLE);			
					viewHolder.ProgressBar3.setMax(Integer.valueOf(mMagazineBeanList.get(currIndex).getFilesize()));
					viewHolder.ProgressBar3.setProgress(Integer.valueOf(mMagazineBeanList.get(currIndex).getDownlength()));
				}else if(datumStatus.equalsIgnoreCase("4")||datumStatus.equalsIgnoreCase("5")){
					viewHolder.ProgressBar3.setVisibility(View.VISIBLE);
					viewHolder.ProgressBar3.setProgress(0);
				}else{
					viewHolder.ProgressBar3.setVisibility(View.INVISIBLE);
				}
				
				index = index + 1;
				viewHolder.layout_3.setVisibility(View.VISIBLE);
			
			} else {
				viewHolder.layout_3.setVisibility(View.GONE);
			}

			// Listeners are set again on every call because a recycled row may now stand for
			// another position. Each listener captures its own slot number, from 3p to 3p + 2.
			viewHolder.book1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					int currentPosition = position*3;
					DelDpfDatum(currentPosition);				
					// Returning false reports the long press as not consumed.
					return false;
				}
			});
			viewHolder.book1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {			
					int currentPosition = position*3;
					pdfDatumClick(currentPosition);				
				}
			});
			
			viewHolder.book2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					int currentPosition = position*3+1;
					DelDpfDatum(currentPosition);				
					return false;
				}
			});
			viewHolder.book2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {			
					int currentPosition = position*3+1;
					pdfDatumClick(currentPosition);				
				}
			});
			
			viewHolder.book3.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {	
					int currentPosition = position*3+2;
					DelDpfDatum(currentPosition);				
					return false;
				}
			});
			viewHolder.book3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {	
					int currentPosition = position*3+2;
					pdfDatumClick(currentPosition);				
				}
			});
			
			return convertView;
		}


		/**
		 * Holds one row's views for all three slots, so getView skips findViewById on recycled
		 * rows.
		 */
		class ViewHolder {
			RelativeLayout layout_1;
			RelativeLayout layout_2;
			RelativeLayout layout_3;			
			LinearLayout zip_info1;
			LinearLayout zip_info2;
			LinearLayout zip_info3;	
			ProgressBar ProgressBar1;
			ProgressBar ProgressBar2;
			ProgressBar ProgressBar3;
			ImageView book1;
			ImageView book2;
			ImageView book3;
			TextView tv_title1;
			TextView tv_title2;
			TextView tv_title3;
		}
	}
}
