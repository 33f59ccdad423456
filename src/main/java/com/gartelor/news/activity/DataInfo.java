/*
 * Shows one data item from the "data" extra, with its cover, title and description, and lets the
 * user queue its file for download. The cover is decoded from the local image cache when
 * ImageSdCache returns a file name for its URL; otherwise it is fetched asynchronously. The
 * download button is only active when the database does not yet list the download URL. A click
 * hands the URL, the derived file names and the title to the shared DataDownloadManager, then
 * opens DataGallery.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelor.news.data.Data;
import com.gartelor.news.db.DB;
import com.gartelor.news.net.AsyncDownLoadImage;
import com.gartelor.news.net.DataDownloadManager;
import com.gartelor.news.tools.ImageSdCache;

import java.util.UUID;

public class DataInfo extends Activity implements View.OnClickListener {
	TextView tv_title;//资料主题
	TextView tv_info;//资料内容
	ImageView iv_converImage;//资料封面
	ImageView iv_download;//资料下载
	String img_url;
	String title;
	String info;
	Data data;
	boolean isDbexist;
	/**
	 * Set once in initWidget from the database. onClick queues a download only while it is false.
	 */
	boolean isDownloaded;
	String down_url;
	DataDownloadManager downloadManager;
	String fileName = null;
	String date;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_item_info);
		// Requires extras holding a Data under "data"; every field below is derived from it.
		data = (Data) getIntent().getExtras().get("data");
		img_url = data.getImage().getUrl();
		title = data.getTitle();
		info = data.getDescription();
		down_url = data.getDownloadUrl();
		
		fileName = ImageSdCache.convertUrlToFileName(img_url);
		
		// Must follow the field reads above, since initWidget queries the database with down_url.
		initWidget();
		
		if(fileName != null)
		{
			Bitmap mybitmap = BitmapFactory.decodeFile(fileName);
			iv_converImage.setImageBitmap(mybitmap);
		}
		else {
			AsyncDownLoadImage asyncDownLoadImage = new AsyncDownLoadImage();
			asyncDownLoadImage.execute(iv_converImage,img_url);
		}
		


		tv_title.setText(title);
		tv_info.setText(info);
		downloadManager = DataDownloadManager.getInstance(DataInfo.this);

	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		iv_converImage = (ImageView) findViewById(R.id.iv_coverimage);
		tv_title = (TextView) findViewById(R.id.tv_data_title);
		tv_info = (TextView) findViewById(R.id.tv_info);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		isDbexist = DB.getInstance(DataInfo.this).isDownload(down_url);
		if (isDbexist) {
			isDownloaded = true;
			iv_download.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.downloaded));
			iv_download.setClickable(false);
			iv_download.setFocusable(false);
		} else {
			isDownloaded = false;
			iv_download.setClickable(true);
			iv_download.setFocusable(true);
			iv_download.setOnClickListener(DataInfo.this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == iv_download) {

			if (!isDownloaded) {
				// Queues the download using names taken from the ends of the two URLs. CLEAR_TOP
				// then brings an existing DataGallery forward over activities above it in the
				// task.
				downloadManager.addNewDownloadDatum(down_url, getImgName(), getFileName(), title, "");
				Toast toast = Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT);
				toast.show();
				
				Intent i = new Intent(this, DataGallery.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
				startActivity(i);
			}
		}
	}

	private String getImgName() {
		// Takes the text after the last '/': "a/b/c.png" gives "c.png". A URL with no '/' is kept
		// whole, and one ending in '/' gives an empty name, replaced by a random UUID plus ".jpg".
		String imgName = img_url.substring(img_url.lastIndexOf('/') + 1);
		if (imgName == null || "".equals(imgName.trim())) {
			imgName = UUID.randomUUID() + ".jpg";
		}
		return imgName;
	}
	
	private String getFileName(){
		// Same rule as getImgName, with ".pdf" as the fallback suffix.
		String downName = down_url.substring(down_url.lastIndexOf('/') + 1);
		if (downName == null || "".equals(downName.trim())) {
			downName = UUID.randomUUID() + ".pdf";
		}
		return downName;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
