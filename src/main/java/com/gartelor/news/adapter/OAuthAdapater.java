/*
 * Renders weibo4android Status posts as list rows, each built from a freshly inflated layout. A
 * plain post shows its text and a thumbnail loaded in the background. A retweet shows the
 * retweeted text, prefixed by its author's name when known, and the retweeted full-size picture,
 * which LoadImageTask fetches through ImageService with the weiboImage folder on external storage
 * and then decodes at reduced size. Every row also shows the poster's screen name and a month,
 * day, hour and minute timestamp.
 */
package com.gartelor.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelor.news.activity.R;
import com.gartelor.news.net.AsyncDownLoadImage;
import com.gartelor.news.tools.ImageService;

import java.io.File;
import java.util.Date;
import java.util.List;

import weibo4android.Status;
import weibo4android.User;

public class OAuthAdapater extends BaseAdapter {
	private LayoutInflater mLayoutinflater;
	private Context context;
	private List<Status> data;
	/**
	 * This folder is handed to ImageService.getImage, and the constructor creates it when it does
	 * not yet exist.
	 */
	private File saveDir;

	public OAuthAdapater(List<Status> data, Context context) {
		this.data = data;
		this.context = context;
		mLayoutinflater = LayoutInflater.from(context);
		saveDir = new File(Environment.getExternalStorageDirectory(),
				"weiboImage");
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Status status = data.get(position);
		// No convertView reuse: each call inflates a new row, so no state from an earlier position
		// carries over.
		View view = mLayoutinflater.inflate(R.layout.weiboadapter, null);
		LinearLayout src_text = (LinearLayout) view.findViewById(R.id.src_text);
		TextView weibo_datitle = (TextView) view
				.findViewById(R.id.weibo_datitle);
		TextView weibo_title = (TextView) view.findViewById(R.id.weibo_title);
		TextView weibo_text = (TextView) view.findViewById(R.id.weibo_text);
		ImageView weibo_image = (ImageView) view.findViewById(R.id.weibo_image);
		TextView weibo_time = (TextView) view.findViewById(R.id.weibo_time);
		TextView tvItemContent = (TextView) view
				.findViewById(R.id.tvItemContent);
		ImageView conten_pic = (ImageView) view.findViewById(R.id.conten_pic);

		weibo_title.setText(status.getText());
		Status retweetedStatus = status.getRetweeted_status();
		// Without a retweet, the post's own thumbnail is fetched in the background by
		// AsyncDownLoadImage. The retweeted picture is loaded through LoadImageTask.
		if (retweetedStatus == null) {
			tvItemContent.setVisibility(View.VISIBLE);
			tvItemContent.setText(status.getText());
			String pic = status.getThumbnail_pic();
			if (pic != null) {
				conten_pic.setVisibility(View.VISIBLE);
				new AsyncDownLoadImage().execute(conten_pic, pic);
			}
		} else {
			weibo_title.setVisibility(View.VISIBLE);

			src_text.setVisibility(View.VISIBLE);
			User user = retweetedStatus.getUser();

			String originalPic = retweetedStatus.getOriginal_pic();
			showImage2(weibo_image, originalPic);
			if (user == null) {
				weibo_text.setText(retweetedStatus.getText());
			} else {
				weibo_text.setText(retweetedStatus.getUser().getName() + ":"
						+ retweetedStatus.getText());
			}
		}
		String screenName = status.getUser().getScreenName();
		weibo_datitle.setText(screenName);
		String imagepath = status.getUser().getAvatarlarge().toString();
		Date date = status.getCreatedAt();
		// Date.getMonth is zero-based, hence the +1. All fields use the device's default time
		// zone, and minutes are not padded, so 9:05 on 7 March shows as 3月7日9:5.
		int month = date.getMonth() + 1;
		int day = date.getDate();
		int hours = date.getHours();
		int minute = date.getMinutes();
		weibo_time.setText(month + "月" + day + "日" + hours + ":" + minute);
		return view;
	}

	private void showImage2(ImageView mImageView, String path) {
		LoadImageTask task = new LoadImageTask();

		task.execute(mImageView, path);
	}

	/**
	 * One-shot task: the fields set in doInBackground are read back in onPostExecute on the main
	 * thread for the same run.
	 */
	private final class LoadImageTask extends AsyncTask<Object, Integer, Uri> {
		ImageView imageView;
		String imagepath;

		@Override
		protected Uri doInBackground(Object... params) {
			imageView = (ImageView) params[0];
			imagepath = (String) params[1];
			Uri image = null;
			try {
				// Any failure in the download is printed and leaves the result null, which
				// onPostExecute turns into the placeholder.
				image = ImageService.getImage(imagepath, saveDir, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return image;
		}

		@Override
		protected void onPostExecute(Uri result) {
			// A sample size of 5 asks the decoder to shrink each dimension of the saved picture,
			// which keeps memory low for list rows.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 设置图片大小
			options.inSampleSize = 5;
			// The loading drawable is decoded first as the placeholder and is kept when there is
			// no file.
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.loading);
			if (result != null) {
				bmp = BitmapFactory.decodeFile(result.getPath(), options);
			}
			imageView.setImageBitmap(bmp);
		}

	}

}
