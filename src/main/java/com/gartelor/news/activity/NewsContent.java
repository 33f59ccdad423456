/*
 * Shows one article from an XML file on storage. The caller sets the static fields cotentId,
 * fileName and canshu before the screen starts, and those fields pick the file. setData parses the
 * file with InfoContentParser and fills the header views, then a column of text and picture views.
 * The previous and next buttons reuse this screen: openArticle loads the new id at once, or
 * downloads its XML first, then showArticle rewrites the static fields and calls setData again.
 * The font buttons step between three saved sizes, collect stores the article in the database with
 * a copy of its XML, and share opens a popup that posts to Sina Weibo.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.Collect;
import com.gartelor.news.data.InfoContent;
import com.gartelor.news.data.InfosType;
import com.gartelor.news.db.DB;
import com.gartelor.news.net.AsyncDownLoadImage;
import com.gartelor.news.net.AsyncDownLoadXml;
import com.gartelor.news.parser.InfoContentParser;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.NetUtil;
import com.gartelor.news.tools.SettingUtil;
import com.gartelor.news.tools.UnZip;
import com.gartelor.news.tools.Util;
import com.gartelor.news.tools.XmlSdBackup;

import org.apache.http.HttpStatus;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章页：读取调用者在静态字段中给出的文章XML，canshu说明它在哪个目录。
 */
public class NewsContent extends Activity implements View.OnClickListener {

	/**
	 * These fields are static so the caller can set them before starting the screen, and
	 * showArticle overwrites them when moving between articles.
	 */
	public static String cotentId;
	public static String fileName;
	public static String canshu;
	// 已读文章的id，资讯列表据此显示已读
	public static List<String> contentIds = new ArrayList<String>();

	private InfoContent infoContent;
	private TextView sub_title, content_title, description, content_time1, content_author;
	private LinearLayout content_layout;
	private PopupWindow popupWindow;
	/**
	 * Holds the current size of the body text views. It starts from the saved setting and changes
	 * only through setFontSize.
	 */
	private int fontSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		sub_title = (TextView) findViewById(R.id.sub_title);
		content_title = (TextView) findViewById(R.id.content_title);
		description = (TextView) findViewById(R.id.description);
		content_time1 = (TextView) findViewById(R.id.content_time1);
		content_author = (TextView) findViewById(R.id.content_author);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		// The two items of the share popup are not in this layout, so they are wired when the
		// popup is inflated.
		int[] buttons = { R.id.content_left, R.id.content_right, R.id.content_share,
				R.id.content_increase, R.id.content_small, R.id.content_big };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		fontSize = SettingUtil.getFontSize(this);
		setData();
	}

	/**
	 * With 'collect' the file is read from the favourites folder by fileName, and with 'baokan'
	 * from the unzipped magazine folder by fileName. Any other value, null included, reads the
	 * cache as cotentId plus .xml: canshu "main" with cotentId "42" gives 42.xml in the cache.
	 */
	private String getXmlPath() {
		if ("collect".equals(canshu)) {
			return XmlSdBackup.getCollectFile(fileName);
		} else if ("baokan".equals(canshu)) {
			return XmlSdBackup.getContent(UnZip.getpath(), fileName);
		}
		return XmlSdBackup.getCacheXmlFile(cotentId + ".xml");
	}

	private void setData() {
		try {
			// Any failure, including a missing file or a null path, lands in the catch with a
			// toast, and the views keep what they showed before.
			FileInputStream in = new FileInputStream(getXmlPath());
			infoContent = InfoContentParser.XMLParser(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			Util.displayToast(this, "文件不存在");
			return;
		}
		// The id is recorded only after a successful parse. A repeated visit appends the same id
		// again.
		contentIds.add(cotentId);
		sub_title.setText(infoContent.getCatname());
		content_title.setText(infoContent.getTitle());
		description.setText(infoContent.getDescription());
		content_time1.setText(infoContent.getDataTime());
		content_author.setText(infoContent.getAuthor());
		// The column is cleared first because setData also runs for previous and next, and the old
		// article's blocks would otherwise stay above the new ones.
		content_layout.removeAllViews();
		// A block may carry text, a picture or both. A block with both gives a text view followed
		// by an image view.
		for (InfosType info : infoContent.getInfoTypeList()) {
			if (info.getText() != null) {
				TextView tv = new TextView(this);
				tv.setText(info.getText());
				tv.setTextSize(fontSize);
				tv.setPadding(20, 10, 20, 10);
				content_layout.addView(tv);
			}
			if (info.getImage() != null) {
				ImageView iv = new ImageView(this);
				// Magazine pictures are files inside the unzipped folder, so they decode here at
				// once. Other pictures are fetched in the background into the view.
				if ("baokan".equals(canshu)) {
					iv.setImageBitmap(BitmapFactory.decodeFile(UnZip.getpath() + "/" + info.getImage().getUrl()));
				} else {
					new AsyncDownLoadImage().execute(iv, info.getImage().getUrl());
				}
				iv.setPadding(20, 10, 20, 10);
				content_layout.addView(iv);
			}
		}
	}

	/**
	 * 打开上一篇或下一篇：报刊在其目录中，其余在缓存中，缓存没有时下载。
	 */
	private void openArticle(final String id) {
		// A null or empty id gets a toast and leaves the current article as it is.
		if (id == null || "".equals(id)) {
			Util.displayToast(this, "没有了！");
			return;
		}
		// Magazine articles skip the cache check because they are read from the unzipped folder by
		// file name.
		if ("baokan".equals(canshu) || XmlSdBackup.getCacheXmlFile(id + ".xml") != null) {
			showArticle(id);
			return;
		}
		AsyncDownLoadXml asyncDown = new AsyncDownLoadXml();
		NetUtil.CreatNetWaiting(this, asyncDown);
		asyncDown.cacheXml = true;
		asyncDown.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen() {
			@Override
			public void AsynDownloadResult(int netStatus) {
				NetUtil.destroyNetWaiting();
				// Only a 200 status loads the article. Any other status shows the network error
				// dialog and leaves the current article in place.
				if (netStatus == HttpStatus.SC_OK) {
					showArticle(id);
				} else {
					Util.showNetErrDialog(NewsContent.this);
				}
			}
		});
		asyncDown.execute("http://news.example/api/information.php?id=" + id, id + ".xml");
	}

	private void showArticle(String id) {
		// Any source other than a magazine becomes 'main', so getXmlPath reads the cache copy. For
		// example, a favourite whose next id is 43 is then read from 43.xml in the cache.
		cotentId = id;
		fileName = id + ".xml";
		if (!"baokan".equals(canshu)) {
			canshu = "main";
		}
		setData();
	}

	/**
	 * The size goes into the field, the shared setting constant and the saved preferences, and
	 * then every TextView child of the body column is resized.
	 */
	private void setFontSize(int size) {
		fontSize = size;
		C_SYSTEM_SETTING.FONT_SIZE = size;
		SettingUtil.saveFontSize(this, size);
		for (int i = 0; i < content_layout.getChildCount(); i++) {
			if (content_layout.getChildAt(i) instanceof TextView) {
				((TextView) content_layout.getChildAt(i)).setTextSize(size);
			}
		}
	}

	private void addCollect() {
		DB db = DB.getInstance(this);
		// An id that is already in the database is not stored twice.
		if (db.check(cotentId)) {
			Util.displayToast(this, "已经收藏过了！");
			return;
		}
		Collect collect = new Collect();
		// Both ids must be numeric strings; otherwise parseInt throws before anything is stored.
		collect.setCategory_id(Integer.parseInt(infoContent.getCatId()));
		collect.setContent_id(Integer.parseInt(cotentId));
		collect.setTitle(infoContent.getTitle());
		collect.setInfo(infoContent.getDescription());
		db.insert(collect);
		// The copy is named after the id plus .xml inside the favourites folder, which is where
		// getXmlPath looks when canshu is 'collect'.
		FileUtil.File_copyFile(getXmlPath(), FileUtil.getSdDir() + C_SYSTEM_SETTING.DIR_COLLECT + cotentId + ".xml");
		Util.displayToast(this, "收藏成功！");
	}

	private void shareToSina() {
		// Without an API object the user is sent to sign in, and nothing is posted.
		if (NewsEnergyApplication.mApi == null) {
			startActivity(new Intent(this, SinaWeiboOauth.class));
			return;
		}
		try {
			// Any failure while building the picture or uploading is caught and shown as the
			// failure message.
			String pic = Util.createLWeiboPic(this, infoContent);
			NewsEnergyApplication.mApi.uploadStatus(infoContent.getTitle(), new File(pic));
			Util.displayToast(this, getString(R.string.send_weibo_suc));
		} catch (Exception e) {
			e.printStackTrace();
			Util.displayToast(this, getString(R.string.send_weibo_failed));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_left:
			openArticle(infoContent.getPrevId());
			break;
		case R.id.content_right:
			openArticle(infoContent.getNextId());
			break;
		case R.id.content_small:
			// Smaller sets the middle size when the current size is above the middle, and the
			// little size otherwise. Larger mirrors this: any size below the middle goes to the
			// middle, any other goes to big.
			setFontSize(fontSize > C_SYSTEM_SETTING.FONT_MID_SIZE ? C_SYSTEM_SETTING.FONT_MID_SIZE : C_SYSTEM_SETTING.FONT_LITTLE_SIZE);
			break;
		case R.id.content_big:
			setFontSize(fontSize < C_SYSTEM_SETTING.FONT_MID_SIZE ? C_SYSTEM_SETTING.FONT_MID_SIZE : C_SYSTEM_SETTING.FONT_BIG_SIZE);
			break;
		case R.id.content_increase:
			addCollect();
			break;
		case R.id.content_share:
			// The popup's two items send their clicks back to this same onClick, which handles
			// them in the cases below.
			View view = getLayoutInflater().inflate(R.layout.content_share, null);
			view.findViewById(R.id.xin_liang).setOnClickListener(this);
			view.findViewById(R.id.cacel).setOnClickListener(this);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x01000000));
			popupWindow.showAtLocation(content_layout, Gravity.BOTTOM, 0, 0);
			break;
		// popupWindow is set only once the share button has been pressed, and these ids exist only
		// inside that popup.
		case R.id.xin_liang:
			popupWindow.dismiss();
			shareToSina();
			break;
		case R.id.cacel:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
}
