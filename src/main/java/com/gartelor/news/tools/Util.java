/*
 * Collects static helpers for toasts, a network error dialog, network checks, bitmap scaling and
 * byte conversion, and rendering an article into one JPEG. createLWeiboPic works in two passes.
 * First it sums the heights of the title, author, time and each body text and cached image to size
 * a canvas 480 pixels wide. Then it draws them in the same order and writes the result to external
 * storage. The class has no fields, so the methods share no state.
 */
package com.gartelor.news.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.gartelor.news.data.InfoContent;
import com.gartelor.news.data.InfosType;
import com.gartelor.news.view.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class Util {
	// 检查串是否空或空串
		public static boolean isEmpty(String s) {
			// Only null and zero length count as empty, so " " does not.
			return s == null || s.length() == 0;
		}
		public static void displayToast(Context mContext, String text)
		{
			Toast toast = Toast.makeText(mContext,text,  Toast.LENGTH_SHORT);
			toast.show();
		}

		/**
		 * 显示网络连接异常对话框
		 * @param mContentContext
		 */
		public static void showNetErrDialog(Context mContentContext) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContentContext);
			builder.setMessage("网络连接异常，请检查网络！");
			builder.setTitle("提示");
			// The only button just dismisses the dialog.
			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
		
		/************************************* 图片压缩  *******************************************/
		
		/** 
		 * 根据给定的宽和高进行拉伸 
		 * @param bitmap 原图 
		 * @param w 新图的宽 
		 * @param h 新图的高 
		 * @return new Bitmap 
		 */  
		public static Bitmap stretchBitmap(Bitmap bitmap, int w, int h) {  
		       Bitmap returnBm = null;  
		       
		       // A null input returns null instead of throwing.
		       if(bitmap == null) {  
		               return null;  
		       } else {  
		               int width = bitmap.getWidth();  
		               int height = bitmap.getHeight();  
		               
		               Matrix matrix = new Matrix();  
		               float sx = ((float) w / width);  
		               // Width and height scale independently, so the aspect ratio can change:
		               // 200x100 to 100x100 gives sx 0.5 and sy 1.0. The float casts avoid integer
		               // division, which would turn 100/200 into 0.
		               float sy = ((float) h / height);  
		               matrix.postScale(sx, sy);  
		               
		               returnBm = Bitmap.createBitmap(bitmap, 0, 0, width, height,  
		                               matrix, true);  
		       }  
		       return returnBm;  
		}
		
		
		// Bitmap转换成byte[]，最多写入约1024字节
		public static byte[] getBytesFromBitmap(Bitmap bmp) {
			// Stays null and is returned only when an exception is caught.
			byte[] bs = null;
			try {
				int height = bmp.getHeight();
				int width = bmp.getWidth();

				int[] rgbdata = new int[width * height];
				bmp.getPixels(rgbdata, 0, width, 0, 0, width, height);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);

				for (int i = 0; i < rgbdata.length; i++) {
					// Opaque white pixels are skipped, and writing stops once 1024 bytes are in
					// the stream. Each writeInt adds 4 bytes, so at most 256 pixels are kept and
					// the result is never over 1024 bytes, though the loop still visits every
					// pixel.
					if (rgbdata[i] != 0xffffffff && dos.size() < 1024) {
						dos.writeInt(rgbdata[i]);
						dos.flush();
					}
				}
				bos.flush();

				return bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bs;
		}
		public static Bitmap byte2Bitmap(byte[] b) {
			Bitmap bitmap = null;
			// An empty array gives null without decoding, and a null array throws on b.length.
			if (b.length != 0) {
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			}
			return bitmap;
		}
		public static byte[] getThumbnailImage(byte[] imageBytes, int scaledSize) {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // This first decode only fills in the image size in options and allocates no pixels.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
	        int imageSize = options.outHeight; 
	        // Based on height alone: outHeight 1000 with scaledSize 300 gives 3.33, cast to 3.
	        // Heights below scaledSize give 0, which is raised to 1 so the image decodes at full
	        // size.
	        int sampleSize = (int) ((double) imageSize / scaledSize);
	        if (sampleSize <= 0) {
	            sampleSize = 1;
	        }
	        options.inJustDecodeBounds = false;
	        options.inSampleSize = sampleSize;
	        Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
	        if (bm == null) {
	            return null;
	        }
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        // Re-encodes at JPEG quality 100, so the returned bytes can be larger than the input.
	        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	        return baos.toByteArray();
	    }

		
		/**
		 * 按给定的宽和高等比例缩放
		 * @param bitmap 原图
		 * @param w 新图的宽
		 * @param h 新图的高
		 * @return new Bitmap
		 */
		public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			float sx = ((float) w / width);
			float sy = ((float) h / height);
			// The smaller factor is used on both axes so the result fits inside w by h. For
			// 400x200 into 100x100, sx is 0.25 and sy is 0.5; both become 0.25, giving 100x50.
			if (sx > sy) {
				sx = sy;
			} else {
				sy = sx;
			}
			matrix.postScale(sx, sy);
			Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
			return newbmp;
		}
		/**
		 * 
		 * 判断是否联网
		 * @param activity
		 * @return
		 */
		public static boolean havaInternet(Activity activity){
			ConnectivityManager connectManager=(ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo=connectManager.getActiveNetworkInfo();
			
			// Returns true only for a connected Wi-Fi or mobile network. Other connected types
			// fall through to the final false.
			if(activeNetInfo != null && activeNetInfo.isConnected())
			{
				if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
					return true;
			}
			else
				return false;
			return false;
		}
		/**
		 * 
		 * 合成pic
		 * @param cxt
		 * @param content
		 * @return
		 * @throws IOException
		 */
		public static String createLWeiboPic(Context cxt,InfoContent content) throws IOException {
			File file = null;
			FileOutputStream fos = null;
			// marginTop is the pixel gap after each block. The width is fixed at 480, and the
			// height starts at 0 and grows as each block is measured.
			int marginTop = 9;
			int screenWidth=480;
			int screenHight=0;
			String title = content.getTitle();
			TextUtil titleInfo = new TextUtil(title, 14);
			int titleh = titleInfo.getHeight();
			// 加上top(18px)
			screenHight += titleh + 18;

			String author = content.getAuthor();
			TextUtil authorInfo = new TextUtil(author, 12);
			int authorh = authorInfo.getHeight();
			// 加上间隔
			screenHight += authorh + marginTop;

			String time = content.getDataTime();
			TextUtil timeInfo = new TextUtil(time, 12);
			int timeh = timeInfo.getHeight();
			// 加上间隔
			screenHight += timeh + marginTop;

			try {
				// Each call overwrites lweibo.jpg at the external storage root; a failure is
				// printed and passed to the caller.
				file = new File(Environment.getExternalStorageDirectory(),
						"/lweibo.jpg");
				file.createNewFile();
				fos = new FileOutputStream(file);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			try {
			LinkedList<Object> contents = new LinkedList<Object>();
			// The measuring pass queues each text and image in contents in display order, and the
			// drawing loop walks that same list.
			for (InfosType info : content.getInfoTypeList()) {
				// 获取到正文内容
				String text = info.getText();
				int pargam_height = 0;
				if (text != null) {
					contents.add(text);
					TextUtil tu = new TextUtil(text, 13);
					pargam_height = tu.getHeight();
					screenHight += pargam_height + marginTop;
				}
				screenHight += marginTop;

				// 获取到正文中包含的图片
				if (info.getImage() != null) {
					Bitmap bimap;
					// 从本地缓存读取图片
					String new_name = ImageSdCache.convertUrlToFileName(info.getImage()
							.getUrl());
					// decodeFile gives null when the image is not in the local cache. That null
					// adds no height and is still queued, but the drawing loop skips it because
					// null is not an instance of Bitmap.
					bimap = BitmapFactory.decodeFile(new_name);
					if(bimap != null){
						screenHight += bimap.getHeight() + marginTop;
					}
					contents.add(bimap);

				}
			}

			// ARGB_8888 takes 4 bytes per pixel, so a 480x2000 canvas needs about 3.8 MB.
			Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHight,
					Bitmap.Config.ARGB_8888);

			Canvas canvasTemp = new Canvas(bitmap);
			canvasTemp.drawColor(Color.WHITE);

			titleInfo.setmTextPosx(10);
			titleInfo.setmTextPosy(18);
			titleInfo.DrawText(canvasTemp);

			authorInfo.setmTextPosx(10);
			// The author's y is the title height plus two margins, which equals the 18 added above
			// the title. The time's y is the title height plus 18 plus the author height.
			authorInfo.setmTextPosy(titleInfo.getHeight() + marginTop + marginTop);
			authorInfo.DrawText(canvasTemp);

			timeInfo.setmTextPosx(10);
			timeInfo.setmTextPosy(titleInfo.getHeight() + 18
					+ authorInfo.getHeight());
			timeInfo.DrawText(canvasTemp);

			// 绘制标题 + 作者 + 时间 + 间隔
			int currentTop = titleh + authorh + timeh + marginTop;

			// 绘制内容，包括文字和图片
			for (Object obj : contents) {
				// Each text is drawn one margin below currentTop. Each text or image then moves
				// currentTop down by its height plus a margin.
				if (obj instanceof String) {
					String text = (String) obj;
					TextUtil textUtil = new TextUtil(text, 13);
					textUtil.setmTextPosx(10);
					textUtil.setmTextPosy(currentTop + marginTop);
					textUtil.DrawText(canvasTemp);

					currentTop += textUtil.getHeight() + marginTop;
				} else if (obj instanceof Bitmap) {
					Bitmap bp = (Bitmap) obj;
					// Images are drawn at x 10 without scaling, so anything wider than the
					// remaining 470 pixels runs off the canvas.
					canvasTemp.drawBitmap(bp, 10, currentTop, new Paint());

					currentTop += bp.getHeight() + marginTop;
				}

			}

			canvasTemp.save(Canvas.ALL_SAVE_FLAG);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} finally {
			// Closes the stream even when drawing or encoding throws, and the exception still
			// reaches the caller.
			fos.close();
			}

			return file.getAbsolutePath();

		}
		
		/**
		 * 
		 * 将Drawable转化为Bitmap
		 * @param drawable
		 * @return
		 */
		public static Bitmap drawableToBitmap(Drawable drawable) {
	        // Opaque drawables use RGB_565 at 2 bytes per pixel, and any other opacity keeps alpha
	        // with ARGB_8888. A drawable without an intrinsic size reports -1, and createBitmap
	        // then throws.
	        Bitmap bitmap = Bitmap.createBitmap(
	                        drawable.getIntrinsicWidth(),
	                        drawable.getIntrinsicHeight(),
	                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
	                                        : Bitmap.Config.RGB_565);
	        Canvas canvas = new Canvas(bitmap);
	        // The bounds must be set before draw, because a drawable paints only inside its
	        // bounds; here they cover the whole bitmap.
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
	        drawable.draw(canvas);
	        return bitmap;
		}
}
