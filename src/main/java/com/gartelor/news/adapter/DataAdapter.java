/*
 * Lays out a list of Data items as a two-column image grid, filling the cells from the end of the
 * list backwards. getCount turns the item count into a row count, and getView maps each row back
 * to two list indexes. It loads each picture in the background and makes the picture open the
 * DataInfo screen with its Data when the network is available, or show an error dialog when it is
 * not.
 */
package com.gartelor.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartelor.news.activity.DataInfo;
import com.gartelor.news.activity.R;
import com.gartelor.news.data.Data;
import com.gartelor.news.net.AsyncDownLoadImage;
import com.gartelor.news.tools.ImageSdCache;
import com.gartelor.news.tools.NetUtil;
import com.gartelor.news.tools.Util;

import java.util.List;

public class DataAdapter extends BaseAdapter {
	private Context cxt;
	private LayoutInflater inflater;
	private List<Data> datas;

	public DataAdapter(Context cxt, List<Data> datas) {
		this.cxt = cxt;
		this.datas = datas;
		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		int size = 0;
		if (datas != null) {
			size = datas.size();
		}
		// Rows needed at two items per row, rounded up: 5 items give 5/2+1 = 3 rows, 4 items give
		// 2 rows, and a null list gives 0.
		if (size % 2 != 0) {
			size = size / 2 + 1;
		} else {
			size = size / 2;
		}

		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row starts at offset 2*position counted from the end. With 5 items, row 2 gives
		// index 4, which maps to element 0 on the left and leaves the right cell empty.
		int index = position * 2;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.data_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_data_img);
		ImageView iv1 = (ImageView) convertView.findViewById(R.id.iv_data_img1);
		final int pos;
		if (index < datas.size()) {
			// Reversing the index makes the last element fill the first cell; pos is final so the
			// click listener can capture it.
			pos = datas.size() - 1 - index;
			iv.setVisibility(View.VISIBLE);
			String imag_url = datas.get(pos).getImage().getUrl();
			AsyncDownLoadImage asyncDownLoadImage = new AsyncDownLoadImage();
			asyncDownLoadImage.execute(iv, imag_url);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetUtil.isNetOK(cxt)) {
						Intent it = new Intent(cxt, DataInfo.class);
						it.putExtra("data", datas.get(pos));
						cxt.startActivity(it);
					} else {
						Util.showNetErrDialog(cxt);
					}
				}
			});
			// Advancing here lets the second check pick the next element. When the left cell was
			// empty the index is already past the end, so the right cell stays empty too.
			index++;
		} else {
			iv.setVisibility(View.INVISIBLE);
		}
		if (index < datas.size()) {
			final int pos1 = datas.size() - 1 - index;
			iv1.setVisibility(View.VISIBLE);
			String imag_url = datas.get(pos1).getImage().getUrl();
			// Unlike the left cell, the right one first tries the picture already cached on the SD
			// card, and downloads only when decoding that file yields no bitmap.
			String img_path = ImageSdCache.convertUrlToFileName(imag_url);
			Bitmap bitmap = BitmapFactory.decodeFile(img_path);
			if (bitmap != null) {
				iv1.setImageBitmap(bitmap);
			} else {
				AsyncDownLoadImage asyncDownLoadImage = new AsyncDownLoadImage();
				asyncDownLoadImage.execute(iv1, imag_url);
			}
			iv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetUtil.isNetOK(cxt)) {
						Intent it = new Intent(cxt, DataInfo.class);
						it.putExtra("data", datas.get(pos1));
						cxt.startActivity(it);
					} else {
						Util.showNetErrDialog(cxt);
					}
				}
			});
			index++;
		} else {
			iv1.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
