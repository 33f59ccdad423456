/*
 * Supplies one image view per LocalMagazineBean, decoding the picture the bean names from the
 * carnews/cache folder on external storage.
 */
package com.gartelor.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartelor.news.activity.R;
import com.gartelor.news.data.LocalMagazineBean;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private ArrayList<LocalMagazineBean> mBean = new ArrayList<LocalMagazineBean>();
	private Context mContext;

	public ImageAdapter(Context c, ArrayList<LocalMagazineBean> mBean) {
		this.mBean = mBean;
		mContext = c;
	}

	public int getCount() {
		return mBean.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LocalMagazineBean local = mBean.get(position);
		LayoutInflater M_inflatter = (LayoutInflater.from(mContext));
		convertView = M_inflatter.inflate(R.layout.imagebac, null);
		ImageView imageview = (ImageView) convertView.findViewById(R.id.image);
		String name = local.getImagepath();
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/carnews/cache/" + name;
		// When the file is missing or cannot be decoded, the bitmap is null, which leaves the
		// image view empty.
		Bitmap b = BitmapFactory.decodeFile(path);
		imageview.setImageBitmap(b);
		return imageview;

	}

}
