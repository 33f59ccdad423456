/*
 * Shows the magazine issues listed in a backed-up XML file as a cover gallery and lets the user
 * queue the selected issue for download. onCreate parses the list, and the gallery is set up only
 * if parsing produced a list. Each selection stores the issue's download URL in down_url and posts
 * UPDATE_TITLE to the handler. The handler derives the file name from that URL, looks it up on the
 * bookshelf, and shows the subscribe button as done and disabled when an entry exists. The adapter
 * draws covers with a fading reflection and saves each one under a "dy_" name on external storage
 * so later views reuse it.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.Datum;
import com.gartelor.news.data.LocalMagazineBean;
import com.gartelor.news.db.DB;
import com.gartelor.news.net.AsyncDownLoadImage;
import com.gartelor.news.net.DownloadManager;
import com.gartelor.news.parser.DatumListParser;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.ImageSdCache;
import com.gartelor.news.tools.XmlSdBackup;
import com.gartelor.news.view.MagazineGallery;
import com.gartelor.news.view.NavigationButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class NetBaoKan extends Activity {

	TextView baokan_text;
	ImageView dingYue_btn;
	ImageView shuJia_btn;

	NavigationButton navigationBtn;

	/**
	 * Message code sent by the selection listener and handled by handler.
	 */
	private final int UPDATE_TITLE = 11;

	GalleryImageAdapter adapter;
	MagazineGallery magazineGallery;

	ArrayList<Datum> baoKanList;

	/**
	 * Shared by the selection listener, the subscribe click and getFileName; getFileName reads it,
	 * so it must be set before UPDATE_TITLE is handled.
	 */
	String down_url;
	String img_url;

	/**
	 * Reset to false on every selection and set to the result of the last addNewDownloadDatum
	 * call.
	 */
	static boolean saveResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_baokan);

		dingYue_btn = (ImageView) findViewById(R.id.dingyue_btn);
		baokan_text = (TextView) findViewById(R.id.baokan_text);

		dingYue_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downLoadBaoKanBtnProcess();
			}
		});
		shuJia_btn = (ImageView) findViewById(R.id.shujia_btn);

		shuJia_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		navigationBtn = new NavigationButton(this);

		// With no backup file, or if parsing throws IOException, baoKanList stays null and
		// initBaokan builds no gallery.
		String filePathString = XmlSdBackup
				.getBackUpFile(C_SYSTEM_SETTING.BAOKAN_FILE);
		if (filePathString != null) {
			try {
				InputStream is = new FileInputStream(filePathString);
				baoKanList = DatumListParser.XMLParser(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		initBaokan();
	}

	@Override
	protected void onResume() {
		// Re-highlights bottom navigation button 1 on every resume.
		navigationBtn.hilightBottomBtn(1);
		super.onResume();
	}

	private void initBaokan() {

		// magazineGallery is assigned only here, so it stays null whenever no list was loaded.
		if (baoKanList != null) {
			adapter = new GalleryImageAdapter();
			magazineGallery = (MagazineGallery) findViewById(R.id.moremagazinegallery);
			magazineGallery.setFadingEdgeLength(0);
			// Negative spacing makes neighbouring covers overlap by 100 pixels.
			magazineGallery.setSpacing(-100);
			magazineGallery.setAdapter(adapter);
			magazineGallery
					.setOnItemSelectedListener(new MagazineGalleryOnItemSelectedListener());
		}
	}

	class MagazineGalleryOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Positions index baoKanList directly because the adapter's count is the list size.
			Datum datum = baoKanList.get(position);

			down_url = datum.getDownloadUrl();
			String title = datum.getTitle();
			saveResult = false;
			// down_url is set just above, so the handler's bookshelf lookup checks this issue.
			handler.sendMessage(handler.obtainMessage(UPDATE_TITLE, title));
			Log.v("renwy", "onItemSelected()->arg2=" + position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATE_TITLE:

				baokan_text.setText(String.valueOf(msg.obj));
				// The download file name is the bookshelf key: an existing entry shows the
				// subscribed image and blocks further clicks.
				String magazinepath = getFileName();
				LocalMagazineBean data = DB.getInstance(NetBaoKan.this)
						.getBookshelfDataByMagazinepath(magazinepath);

				if (data != null) {

					dingYue_btn.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.yi_dingyue));
					dingYue_btn.setFocusable(false);
					dingYue_btn.setClickable(false);
				} else {

					dingYue_btn.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.dingyue));
					dingYue_btn.setFocusable(true);
					dingYue_btn.setClickable(true);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下载该期杂志按钮 点击事件
	 */
	void downLoadBaoKanBtnProcess() {

		// Acts on the gallery's current selection, not on a position passed in by the click. With
		// no issue list loaded there is no gallery and nothing to subscribe to.
		if (baoKanList == null) {
			return;
		}
		// Uses the gallery's current selection, so it must match an index in baoKanList.
		int index = magazineGallery.getSelectedItemPosition();

		down_url = baoKanList.get(index).getDownloadUrl();

		img_url = baoKanList.get(index).getCoverImage().getUrl();

		String imgNameString = getImgName();

		String fileNameString = getFileName();

		String titleString = baoKanList.get(index).getTitle();

		DownloadManager downloadManager = DownloadManager
				.getInstance(NetBaoKan.this);

		int bookCount = DB.getInstance(NetBaoKan.this).CountBookshelfData();

		// Bookshelf limit: at 50 or more entries nothing is queued, and the dialog's OK button
		// closes this screen.
		if (bookCount >= 50) {

			AlertDialog.Builder builder = new AlertDialog.Builder(NetBaoKan.this);
			builder.setTitle("友情提示");
			builder.setMessage(R.string.tip);
			builder.setPositiveButton("确定",
			new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		} else {

			// The URL is trimmed before queuing. FLAG_ACTIVITY_CLEAR_TOP returns to an existing
			// BaoKan and finishes the activities above it in the task.
			saveResult = downloadManager.addNewDownloadDatum(down_url.trim(),
					imgNameString, fileNameString, titleString);

			Intent intent = new Intent(NetBaoKan.this, BaoKan.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * 得到图片名称
	 * 
	 * @return 图片名字
	 */
	private String getImgName() {

		String filenameString = img_url.substring(img_url.lastIndexOf('/') + 1);
		if (filenameString == null || "".equals(filenameString.trim())) {

			filenameString = UUID.randomUUID() + ".jpg";
		}
		return filenameString;
	}

	/**
	 * 得到下载文件名称
	 * 
	 * @return 文件名字
	 */
	private String getFileName() {

		// Same rule as getImgName with a ".zip" fallback. The fallback is random, so two calls for
		// the same URL return different names.
		String filenameString = down_url.substring(down_url.lastIndexOf('/') + 1);
		if (filenameString == null || "".equals(filenameString.trim())) {

			filenameString = UUID.randomUUID() + ".zip";

		}
		return filenameString;
	}

	/*--------------------------图片适配器  START--------------------------*/
	public class GalleryImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return baoKanList.size();
		}

		@Override
		public Object getItem(int position) {

			// The gallery works by position only, so the item and id are not provided.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is ignored, so each call builds a new view.
			View reflectImage = null;

			final String imgUrl = baoKanList.get(position).getCoverImage()
					.getUrl();

			// cover image
			String filename = ImageSdCache.getImageCacheFile(imgUrl);
			// A non-null result means a reflected cover was already saved, and it is shown as is.
			String dyfilename = getImageCacheDyFile(imgUrl);

			if (dyfilename != null) {
				ImageView imageView = new ImageView(NetBaoKan.this);
				imageView.setImageBitmap(BitmapFactory.decodeFile(dyfilename));

				Resources resources = getResources();
				int w = resources.getInteger(R.integer.baokan_w);
				int h = resources.getInteger(R.integer.baokan_h);
				imageView.setLayoutParams(new Gallery.LayoutParams(w, h));
				reflectImage = imageView;

			} else {
				Bitmap originalImage = null;

				// The cached cover is used if it decodes; an unreadable file falls back to the
				// default cover.
				if (filename != null) {

					originalImage = BitmapFactory.decodeFile(filename);

					if (originalImage == null) {

						originalImage = BitmapFactory.decodeResource(
								getResources(), R.drawable.baokan_def);
					}
				} else {
					// Nothing cached yet: the default cover is shown while the real one downloads.
					// The callback refreshes the gallery and deletes the "dy_" file built from the
					// placeholder, so the next getView rebuilds the reflection from the downloaded
					// cover.
					originalImage = BitmapFactory.decodeResource(
							getResources(), R.drawable.baokan_def);
					AsyncDownLoadImage imgDownload = new AsyncDownLoadImage();
					imgDownload
							.setAsynDownLoadImageResult(new AsyncDownLoadImage.AsynDownLoadImageListen() {
								@Override
								public void AsynDownloadImgResult(int netStatus) {

									NetBaoKan.this.adapter
											.notifyDataSetChanged();

									String dyFileName = convertUrlToFileName(imgUrl);
									FileUtil.File_del(dyFileName);
								}
							});
					imgDownload.execute(null, imgUrl);
				}

				// Builds and saves the reflected image under the "dy_" name for this URL.
				reflectImage = createReflectedImages(originalImage,
						convertUrlToFileName(imgUrl));
			}

			return reflectImage;
		}

		public float getScale(boolean focused, int offset) {

			// Halves for each step away from the centre: offset 0 gives 1, 1 gives 0.5, 2 gives
			// 0.25. focused is ignored, and the result is always positive.
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

		public ImageView createReflectedImages(Bitmap originalImage,
				String fileName) {

			ImageView imageView = null;
			if (originalImage != null) {
				// Pixels between the cover's bottom edge and the top of the reflection.
				final int reflectionGap = 4;

				int width = originalImage.getWidth();
				int height = originalImage.getHeight();

				Matrix matrix = new Matrix();
				matrix.preScale(1, -1);

				// Mirrors a strip that starts halfway down the cover and is a tenth of its height
				// tall: for a 300-pixel cover, rows 150 to 179 (30 rows).
				Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
						height / 2, width, height / 10, matrix, false);

				// The output is only height/15 taller: 300 gives 320. The reflection is drawn from
				// y=304, so only its first 16 rows fit.
				Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
						(height + height / 15), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bitmapWithReflection);
				canvas.drawBitmap(originalImage, 0, 0, null);
				Paint deafaultPaint = new Paint();
				deafaultPaint.setAntiAlias(false);

				canvas.drawBitmap(reflectionImage, 0, height + reflectionGap,
						null);

				Paint paint = new Paint();
				paint.setAntiAlias(false);
				// With DST_IN, the rectangle keeps the pixels already drawn but scales their alpha
				// by the gradient, from 0x70 at the cover's bottom edge to 0. The reflection fades
				// to transparent.
				LinearGradient shader = new LinearGradient(0,
						originalImage.getHeight(), 0,
						bitmapWithReflection.getHeight() + reflectionGap,
						0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
				paint.setShader(shader);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

				canvas.drawRect(0, height, width, bitmapWithReflection
						.getHeight() + reflectionGap, paint);

				imageView = new ImageView(NetBaoKan.this);

				imageView.setImageBitmap(bitmapWithReflection);
				
				// fileName is null when the URL yields no name or there is no storage directory;
				// the image is then shown but not saved.
				if(fileName != null){
					
					FileUtil.saveBitmapFileToSd(fileName, bitmapWithReflection);
				}

				Resources resources = getResources();
				int w = resources.getInteger(R.integer.baokan_w);
				int h = resources.getInteger(R.integer.baokan_h);
				imageView.setLayoutParams(new Gallery.LayoutParams(w, h));

				// Both source bitmaps are recycled, so callers must not use originalImage after
				// this call. Only bitmapWithReflection stays in use.
				if (!reflectionImage.isRecycled()) {
					reflectionImage.recycle();
				}

				if (!originalImage.isRecycled()) {
					originalImage.recycle();
				}
			}
			
			return imageView;
		}

		public String getImageCacheDyFile(String imgurl) {

			// Cached reflections are looked up only while external storage is mounted.
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);

			if (sdCardExist) {

				String stringFile = convertUrlToFileName(imgurl);

				if (FileUtil.isFileExist(stringFile)) {

					return stringFile;
				}
			}
			return null;
		}

		public String convertUrlToFileName(String url) {

			String filename = null;

			if (!"".equals(url)) {

				filename = url.substring(url.lastIndexOf('/') + 1);

				filename = "dy_" + filename;
			}

			if (filename == null || "".equals(filename.trim())) {

				filename = null;
			} else {

				File sdcardDir = FileUtil.getSdDir();
				if (sdcardDir != null) {

					filename = sdcardDir.toString()
							+ C_SYSTEM_SETTING.DIR_IMG_CACHE + filename;
				} else {

					filename = null;
				}
			}
			return filename;
		}
	}
	/*--------------------------图片适配器 END--------------------------*/

}
