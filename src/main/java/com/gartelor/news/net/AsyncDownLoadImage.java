/*
 * Shows a bitmap in an ImageView and takes it from the file cache when it is there, otherwise from
 * the network on an AsyncTask. A cache hit is decoded on the calling thread and renews the cache
 * file's time. A miss downloads in doInBackground and applies the result in onPostExecute. The
 * request URL, target view and result bitmap are instance fields shared with the inner task, so
 * each instance serves one request at a time. The listener gets HttpStatus.SC_OK on success and
 * isn't called when the download yields no bitmap.
 */
package com.gartelor.news.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.gartelor.news.tools.ImageSdCache;
import com.gartelor.news.tools.Util;

import org.apache.http.HttpStatus;

public class AsyncDownLoadImage {
	private static final String TAG = "newslog";
	
		
	ImageView imageView;
	String imgUrl;
	
	Bitmap bitmap = null;
	Bitmap newBitmap = null;
	
	public void execute(ImageView img , String url) {
		imageView = img;
		imgUrl = url;
		
		// 查找数据库缓存中是否有，有就使用数据库图片
		String filename = ImageSdCache.getImageCacheFile(imgUrl);
		
		if (filename != null) {
			bitmap = BitmapFactory.decodeFile(filename);
			
			// Only w is tested, so a zero width keeps the decoded size even if h is set.
			if (w != 0) {
				newBitmap = Util.stretchBitmap(bitmap, w, h);
				bitmap = newBitmap;
			}
			
			// 更新文件缓存时间
			ImageSdCache.updateFileTime(filename);
			
			if (imageView != null)
				imageView.setImageBitmap(bitmap);
			
			// 回调告诉执行完毕 
			if (asynDownLoadImageFun != null)
				asynDownLoadImageFun.AsynDownloadImgResult(HttpStatus.SC_OK);
			
		} else {
			// 文件缓存中没有缓存，需要从网络下图片
			AsyncDownLoad downLoad = new AsyncDownLoad();
			downLoad.execute();
		}

	}

	int w = 0;
	int h = 0;
	/**
	 * Call this before execute, since both the cache path and the background task read w and h
	 * when they run.
	 */
	public void setImageWH(int w_, int h_) {
		w = w_;
		h = h_;
	}
	
	public interface AsynDownLoadImageListen {
		public void AsynDownloadImgResult(int netStatus);
	}

	AsynDownLoadImageListen asynDownLoadImageFun = null;

	public void setAsynDownLoadImageResult(
			AsynDownLoadImageListen asynDownLoadImagefun) {
		asynDownLoadImageFun = asynDownLoadImagefun;
	}

	class AsyncDownLoad extends AsyncTask<Object, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			// Interface. Executed in the UI Thread. The result of the
			// doInBackground method is passed to the method as an argument.
			// Can be used to present the result of the calculation to the
			// user.

			super.onPostExecute(result);

			// bitmap was written by doInBackground on a worker thread; AsyncTask runs this method
			// on the UI thread after it. Here the listener fires before the view is set, which is
			// the reverse of the order on the cache path.
			if (bitmap != null) {
				if (asynDownLoadImageFun != null)
					asynDownLoadImageFun.AsynDownloadImgResult(HttpStatus.SC_OK);
				if (imageView != null)
					imageView.setImageBitmap(bitmap);
			} else
				Log.v(TAG, "AsyncDownLoadImage() ERROR!!!!!!");

		}

		@Override
		protected String doInBackground(Object... params) {

			bitmap = DownloadImage.downloadImage(imgUrl);
			if (w != 0) {
				newBitmap = Util.stretchBitmap(bitmap, w , h);
				bitmap = newBitmap;
			}
			
			return null;
		}
	}
}
