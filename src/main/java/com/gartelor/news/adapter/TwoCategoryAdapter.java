/*
 * Adapts a list of BaokanContentData items into list rows. The constructor keeps a copy of the
 * full list in datas and getData puts at most its first three items into data, the rows actually
 * shown. When datas holds more than three items and data is shorter, getCount adds one extra
 * trailing row that getView renders as a "more" item, with getItem returning null and getItemId
 * returning -1 for it. addNewData swaps in the full list and bugData swaps in a caller-supplied
 * list, each followed by notifyDataSetChanged so the list redraws. getView picks a full-image
 * layout for display mode "3" and otherwise a title/description layout, loading pictures from
 * files under UnZip.getpath().
 */
package com.gartelor.news.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelor.news.activity.R;
import com.gartelor.news.data.BaokanContentData;
import com.gartelor.news.data.Menu;
import com.gartelor.news.tools.UnZip;
import com.gartelor.news.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class TwoCategoryAdapter extends BaseAdapter {

	// 用于存放三条数据
	private List<BaokanContentData> data;// 要显示的数据
	/**
	 * datas is a private copy of the full list, so later changes to the caller's list do not alter
	 * it; data, declared above, holds only the rows currently shown.
	 */
	private List<BaokanContentData> datas;

	private Context context;
	private LayoutInflater inflater;
	private List<Menu> menus;

	public TwoCategoryAdapter(Context context, List<BaokanContentData> datas) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.datas = new ArrayList<BaokanContentData>(datas);
		// getData must run here because every override reads data and would throw a
		// NullPointerException if it were still null.
		getData();
	}

	public TwoCategoryAdapter() {

	}

	/**
	 * 可以显示更多的方法
	 */
	@Override
	public int getCount() {
		// With 5 items and 3 shown, the count is 3 + 1 = 4, and position 3 is the "more" row; once
		// all 5 are shown, the count is 5.
		if (datas.size() > 3 && data.size() != datas.size()) {
			return data.size() + 1;
		} else if (data.size() == datas.size()) {
			return data.size();
		} else {
			return data.size();
		}
	}

	@Override
	public Object getItem(int position) {

		if (datas.size() > 3 && data.size() != datas.size()) {

			// The "more" row has no backing item, so it maps to null.
			return (position < data.size()) ? data.get(position) : null;

		} else if (data.size() == datas.size()) {
			return data.get(position);

		} else {
			return data.get(position);
		}
	}

	@Override
	public long getItemId(int position) {

		if (datas.size() > 3 && data.size() != datas.size()) {
			// -1 marks the "more" row; other positions fall through to the numeric id below.
			if (position == getCount() - 1) {
				return -1;
			}
		} else if (data.size() == datas.size()) {
			// Integer.parseInt throws NumberFormatException if an item's id is not a plain integer
			// string.
			return Integer.parseInt(data.get(position).getId());
		}

		return Integer.parseInt(data.get(position).getId());
	}

	/**
	 * 
	 * 加载全部数据的方法
	 * 
	 */

	public void addNewData(int position) {
		// data becomes the same list object as datas, so the sizes match, the "more" row
		// disappears and all items show; only getData brings back the three-item view.
		data = datas;
		notifyDataSetChanged();

	}

	public void bugData(List<BaokanContentData> bcd) {
		// Only the shown rows are replaced, not datas, so the "more" row reappears whenever datas
		// has more than three items and the new list is shorter.
		data = new ArrayList<BaokanContentData>(bcd);
		this.notifyDataSetChanged();
	}

	/**
	 * 获得所有的url的三条数据
	 * 
	 */

	public List<BaokanContentData> getData() {
		// Rebuilds data from scratch, e.g. 7 items give rows 0 to 2 and 2 items give a copy of
		// both.
		this.data = new ArrayList<BaokanContentData>();
		if (datas.size() > 3) {
			for (int i = 0; i < 3; i++) {
				data.add(datas.get(i));
			}
		} else {
			data = new ArrayList<BaokanContentData>(datas);
		}
		return data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every item is shown, so there is no "more" row and each position maps directly to an
		// item.
		if (data.size() == datas.size()) {
			if (position < data.size() + 1) {
				BaokanContentData content = data.get(position);
				if (content.getListshowmaode().equals("3")) {
					// A new row is inflated on each call and the recycled convertView is never
					// reused, so no state from an earlier row leaks in.
					convertView = inflater.inflate(R.layout.baokanimage, null);
					ImageView bao_image = (ImageView) convertView.findViewById(R.id.baokan_image);
					// Picture paths are the UnZip.getpath() directory joined with the item's url;
					// in this layout the decoded bitmap is shown without resizing.
					String path1 = UnZip.getpath() + "/" + content.getUrl();
					Bitmap bitmap = BitmapFactory.decodeFile(path1);

					bao_image.setImageBitmap(bitmap);
				} else {
					convertView = inflater.inflate(R.layout.info_adapter, null);
					TextView textTitle = (TextView) convertView.findViewById(R.id.info_adtext1);
					TextView textcontent = (TextView) convertView.findViewById(R.id.info_adtext2);
					ImageView imageView = (ImageView) convertView.findViewById(R.id.info_image);
					// The bold typeface and fake-bold paint are both applied to the title.
					textTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					textTitle.getPaint().setFakeBoldText(true);
					int img_w, img_h, text_w;
					// With an image, the text gets a fixed width from resources and the picture is
					// scaled to the configured size.
					if (content.getUrl() != null) {
						Resources res = context.getResources();
						img_w = res.getInteger(R.integer.info_img_w);
						img_h = res.getInteger(R.integer.info_img_h);
						text_w = res.getInteger(R.integer.info_text_w);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(text_w,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						textTitle.setLayoutParams(params);
						textcontent.setLayoutParams(params);
						String titleStr = content.getTitle();
						if (titleStr != null) {
							textTitle.setText(titleStr.trim());
						}
						if (content.getDescription() != null) {
							textcontent.setText(content.getDescription().trim());
						}

						String path = UnZip.getpath() + "/" + content.getUrl();
						// The decoded file is passed through Util.stretchBitmap with the img_w and
						// img_h resource sizes before it is shown.
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						Bitmap newBitmap = Util.stretchBitmap(bitmap, img_w, img_h);
						imageView.setImageBitmap(newBitmap);
					} else {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						textTitle.setLayoutParams(params);
						textcontent.setLayoutParams(params);
						String titleStr = content.getTitle();
						// Without an image, a null or empty title falls back to a placeholder.
						if (titleStr != null && !titleStr.equals("")) {
							textTitle.setText(content.getTitle().trim());
						} else {
							textTitle.setText("没有标题文件");
						}
						if (content.getDescription() != null) {
							textcontent.setText(content.getDescription().trim());
						}
					}
				}
			}
		} else if (data.size() < datas.size()) {
			// With 5 items and 3 shown, positions 0 to 2 are items and position 3 is the "more"
			// row; if datas has three or fewer items, every position is an item.
			if (position != getCount() - 1 || datas.size() <= 3) {
				BaokanContentData content = data.get(position);
				if (content.getListshowmaode().equals("3")) {
					convertView = inflater.inflate(R.layout.baokanimage, null);
					ImageView bao_image = (ImageView) convertView.findViewById(R.id.baokan_image);
					String path1 = UnZip.getpath() + "/" + content.getUrl();
					Bitmap bitmap = BitmapFactory.decodeFile(path1);

					bao_image.setImageBitmap(bitmap);
				} else {
					convertView = inflater.inflate(R.layout.info_adapter, null);
					TextView textTitle = (TextView) convertView.findViewById(R.id.info_adtext1);
					TextView textcontent = (TextView) convertView.findViewById(R.id.info_adtext2);
					ImageView imageView = (ImageView) convertView.findViewById(R.id.info_image);
					textTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					textTitle.getPaint().setFakeBoldText(true);
					int img_w, img_h, text_w;
					if (content.getUrl() != null) {
						Resources res = context.getResources();
						img_w = res.getInteger(R.integer.info_img_w);
						img_h = res.getInteger(R.integer.info_img_h);
						text_w = res.getInteger(R.integer.info_text_w);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(text_w,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						textTitle.setLayoutParams(params);
						textcontent.setLayoutParams(params);
						String titleStr = content.getTitle();
						if (titleStr != null) {
							textTitle.setText(titleStr.trim());
						}
						if (content.getDescription() != null) {
							textcontent.setText(content.getDescription().trim());
						}

						String path = UnZip.getpath() + "/" + content.getUrl();
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						Bitmap newBitmap = Util.stretchBitmap(bitmap, img_w, img_h);
						imageView.setImageBitmap(newBitmap);
					} else {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						textTitle.setLayoutParams(params);
						textcontent.setLayoutParams(params);

						String titleStr = content.getTitle();
						if (titleStr != null && !titleStr.equals("")) {
							textTitle.setText(titleStr.trim());
						} else {
							textTitle.setText("没有标题文件");
						}

						if (content.getDescription() != null) {
							textcontent.setText(content.getDescription().trim());
						}
					}

				}

			} else {
				// 最后一项显示“更多”
				View moreView = LayoutInflater.from(context).inflate(R.layout.more_item, null);
				// The "more" row shows its image and hides its text.
				TextView tv = (TextView) moreView.findViewById(R.id.text_item);
				ImageView iv = (ImageView) moreView.findViewById(R.id.bao_image);
				iv.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				return moreView;
			}
		}

		return convertView;
	}

}
