/*
 * Renders a detail page from a cached XML file chosen by the "id" extra. setData reads the local
 * backup of FileUtil.getMoreInfoById(id), parses it with MoreInfoParser and sets the title and
 * time. It then appends one view per entry to more_layout: a styled TextView for "text" entries
 * and an asynchronously filled ImageView for "image" entries.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartelor.news.data.Fine;
import com.gartelor.news.data.Infos;
import com.gartelor.news.data.MoreInfo;
import com.gartelor.news.net.AsyncDownLoadImage;
import com.gartelor.news.parser.MoreInfoParser;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.XmlSdBackup;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FineInfo extends Activity{
	
	private TextView more_title;
	private TextView more_time;
	private LinearLayout more_layout;
	private String id;
	private MoreInfo moreInfoData;
	private TextView mTextView;
	private ImageView mImageView;
	private PopupWindow popupWindow;
	private ArrayList<Fine> finelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fine_info);
		id = getIntent().getExtras().getString("id");
		more_title = (TextView) findViewById(R.id.more_title);
		more_time = (TextView) findViewById(R.id.more_time);
		more_layout = (LinearLayout) findViewById(R.id.more_layout);

		setData();
	}

	public void setData()
	{
		// Only the local backup is read. A null name means no cached copy, so the page stays
		// empty.
		String fileName = XmlSdBackup.getBackUpFile(FileUtil.getMoreInfoById(id));
		if(fileName!=null)
		{
			try {
				InputStream inputStream = new FileInputStream(fileName);
				moreInfoData = MoreInfoParser.XMLParser(inputStream);
				inputStream.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 没有可用的缓存数据
		if (moreInfoData == null) {
			return;
		}
		more_title.setText(moreInfoData.getTitle());
		more_time.setText(moreInfoData.getDatetime());
		ArrayList<Infos> datalist = moreInfoData.getInfos();
		// Views are appended in list order. Entries of any other type add no view.
		for (Infos data : datalist) {
			String type = data.getType();
			if (type.equals("text")) {
				// mTextView and mImageView are overwritten for each entry, so after the loop they
				// hold only the last views added.
				mTextView = new TextView(this);
				mTextView.setText(data.getText());
				// setPadding takes pixels, while setTextSize(float) takes scaled sp units.
				mTextView.setPadding(20, 10, 20, 10);
				mTextView.setTextSize(16);
				mTextView.setTextColor(getResources().getColor(R.color.moretext));
				more_layout.addView(mTextView);
			} else if (type.equals("image")) {
				mImageView = new ImageView(this);
				AsyncDownLoadImage asyncImage = new AsyncDownLoadImage();
				// The view is added before its image arrives; the task fills it in later.
				asyncImage.execute(mImageView, data.getImage().getUrl());
				mImageView.setPadding(20, 10, 20, 10);
				more_layout.addView(mImageView);
			}
		}
	}
}
