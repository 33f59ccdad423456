/*
 * Binds news Content entries to list rows and appends one extra footer row when the load-more flag
 * queDing is the string "true". The list and the flag are static, so every instance and the static
 * accessors share them, and addNewData grows that shared list in place. getView picks one of two
 * layouts by view type and greys out entries whose ids appear in NewsContent.contentIds. It
 * narrows the text to leave room for a thumbnail when there is one, and falls back to getTitle,
 * which parses the cached XML for the entry, when a description is empty.
 */
package com.gartelor.news.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelor.news.activity.NewsContent;
import com.gartelor.news.activity.R;
import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.Content;
import com.gartelor.news.data.InfoContent;
import com.gartelor.news.net.AsyncDownLoadImage;
import com.gartelor.news.parser.InfoContentParser;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.XmlSdBackup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

public class InfoAdapter extends BaseAdapter {
	private LayoutInflater mLayoutinflater;
	private Context context;
	/**
	 * Each constructor call replaces this list, so the last adapter built decides what ContentList
	 * returns.
	 */
	public static List<Content> data;
	/**
	 * Must be non-null, because getCount, getItem, getItemId and getItemViewType all call equals
	 * on it.
	 */
	private static String queDing;
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	public InfoAdapter(List<Content> data, Context context, String queDing) {
		mLayoutinflater = LayoutInflater.from(context);
		InfoAdapter.data = data;
		this.context = context;
		InfoAdapter.queDing = queDing;

	}

	public int getCount() {
		// With the footer on, 10 entries give 11 rows, and row 10 is the footer.
		return queDing.equals("false") ? data.size() : data.size() + 1;
	}

	public void addNewData(List<Content> news, String que) {
		// The flag is updated before notifying, so the refreshed list counts the footer by the new
		// value.
		InfoAdapter.queDing = que;
		data.addAll(news);
		this.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		// The footer row has no entry, so it yields null here, and getItemId below gives it -1.
		return queDing.equals("false") ? data.get(position) : position < data
				.size() ? data.get(position) : null;
	}

	public long getItemId(int position) {
		return queDing.equals("false") ? position
				: position == this.getCount() - 1 ? -1 : position;
	}

	public String getID(int position) {
		String dataId = data.get(position).getId();
		return dataId;
	}

	public static List<Content> ContentList() {
		return data;
	}

	public static String getque() {
		return queDing;
	}

	@Override
	public int getItemViewType(int position) {
		// Distinct types make the ListView hand back only a recycled view of the same layout, and
		// the getTag casts in getView depend on that.
		return position == getCount() - 1 && queDing.equals("true") ? TYPE_2
				: TYPE_1;
	}

	@Override
	public int getViewTypeCount() {

		return VIEW_TYPE;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 viewHolder = null;
		ViewHolder2 viewHolderMore = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == TYPE_2) {
				viewHolderMore = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.info_more_item, null);
				viewHolderMore.tv = (TextView) convertView
						.findViewById(R.id.text_item);
				convertView.setTag(viewHolderMore);
			} else {
				viewHolder = new ViewHolder1();
				convertView = mLayoutinflater.inflate(R.layout.info_adapter,
						null);

				viewHolder.textTitle = (TextView) convertView
						.findViewById(R.id.info_adtext1);
				viewHolder.textcontent = (TextView) convertView
						.findViewById(R.id.info_adtext2);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.info_image);

				convertView.setTag(viewHolder);
			}
		} else {
			if (type == TYPE_2) {
				viewHolderMore = (ViewHolder2) convertView.getTag();
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}
		}
		if (type != TYPE_2) {
			Content content = data.get(position);
			List<String> contents = NewsContent.contentIds;
			viewHolder.textTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			viewHolder.textTitle.getPaint().setFakeBoldText(true);
			viewHolder.textTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			viewHolder.textTitle.getPaint().setFakeBoldText(true);
			// Colours are reset before the read check because a recycled row may still carry the
			// grey of the entry it showed before.
			viewHolder.textTitle.setTextColor(Color.BLACK);
			viewHolder.textcontent.setTextColor(Color.GRAY);
			// Linear scan over the ids in NewsContent.contentIds; one match greys both the title
			// and the description.
			for (String s : contents) {
				if (content.getId().equals(s)) {
					viewHolder.textTitle.setTextColor(Color.GRAY);
					viewHolder.textcontent.setTextColor(Color.GRAY);
					break;
				}
			}

			if (content.getImageUrl() != null) {
				Resources res = context.getResources();
				int img_w = res.getInteger(R.integer.info_img_w);
				int img_h = res.getInteger(R.integer.info_img_h);
				// With a thumbnail, the text width is fixed from the info_text_w resource so both
				// text views fit beside an image of info_img_w by info_img_h.
				int text_w = res.getInteger(R.integer.info_text_w);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						text_w, LinearLayout.LayoutParams.WRAP_CONTENT);
				viewHolder.textTitle.setLayoutParams(params);
				viewHolder.textcontent.setLayoutParams(params);

				String contentDes = content.getDescription();
				// An empty or missing description is replaced by the text parsed from the cached
				// XML; a null result from getTitle shows as empty text.
				if (contentDes == null || contentDes.equals("")) {
					String id = content.getId();
					contentDes = getTitle(id);
				}
				viewHolder.textcontent.setText(contentDes == null ? "" : contentDes.trim());
				String title = content.getTitle();
				viewHolder.textTitle.setText(title);
				AsyncDownLoadImage asyncImage = new AsyncDownLoadImage();
				asyncImage.setImageWH(img_w, img_h);
				asyncImage.execute(viewHolder.imageView,
						content.getImageUrl());
				viewHolder.imageView.setVisibility(View.VISIBLE);

				return convertView;
			} else {
				// Without a thumbnail, both text views wrap their content and GONE removes the
				// image view from the layout, undoing any image setup a recycled row kept.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				viewHolder.textTitle.setLayoutParams(params);
				viewHolder.textcontent.setLayoutParams(params);
				String contentDes = content.getDescription();
				if (contentDes == null || contentDes.equals("")) {
					String id = content.getId();
					contentDes = getTitle(id);
				}
				viewHolder.textcontent.setText(contentDes == null ? "" : contentDes.trim());
				String title = content.getTitle();
				viewHolder.textTitle.setText(title);
				viewHolder.imageView.setVisibility(View.GONE);
				return convertView;
			}

		} else {
			viewHolderMore.tv.setText("加载更多数据");
			return convertView;
		}
	}

	class ViewHolder1 {
		TextView tv;
		ImageView imageView;
		TextView textTitle;
		TextView textcontent;
	}

	class ViewHolder2 {
		TextView tv;

	}

	/**
	 * Returns the text of the first InfosType in the cached "<contentId>.xml". If no file in the
	 * xml cache ends with that name, or that file itself is missing, it returns a fixed not-found
	 * message. If the file cannot be opened, it returns null.
	 */
	public String getTitle(final String contentId) {
		String text = null;
		FileInputStream instream = null;

		try {
			String filePath = XmlSdBackup.getCacheXmlFile(contentId + ".xml");
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					// This is a suffix match, so for id 12 a file named 112.xml also passes the
					// check.
					return filename.endsWith(contentId + ".xml");
				}
			};

			String[] s = new File(FileUtil.getSdDir() + C_SYSTEM_SETTING.DIR_XML_CACHE)
					.list(filter);
			// Both the directory listing and the path from XmlSdBackup must be present; the
			// listing is null when the cache folder is absent.
			if (s != null && s.length > 0 && filePath != null) {
				File file = new File(filePath);
				instream = new FileInputStream(file);

				InfoContent infoContent = InfoContentParser.XMLParser(instream);
				text = infoContent.getInfoTypeList().get(0).getText();
			} else {
				text = "对不起,没有找到内容";
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (instream != null)
					instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return text;

	}

}
