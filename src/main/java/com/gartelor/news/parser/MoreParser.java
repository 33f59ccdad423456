/*
 * Parses an XML stream into a MoreData holding a list of Recommend entries and a list of Fine
 * entries, where each Fine can carry a list of Infos blocks. The local variables act as cursors
 * for the element being built. A start tag creates the object, child tags fill it, and the
 * matching end tag adds it to its parent list and sets the cursor back to null. Tags shared by
 * both kinds, such as id and title, go to the Recommend when that cursor is non-null and otherwise
 * to the current Fine. On any exception the stack trace is printed, a line is logged, and whatever
 * MoreData was built so far is returned.
 */
package com.gartelor.news.parser;

import android.util.Log;
import android.util.Xml;

import com.gartelor.news.data.Fine;
import com.gartelor.news.data.Image;
import com.gartelor.news.data.Infos;
import com.gartelor.news.data.MoreData;
import com.gartelor.news.data.Recommend;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MoreParser {
	private static final String TAG = "jingdq";
	/**
	 * 解析更多信息XML数据文件
	 */
	public static MoreData XMLParser(InputStream is) {
		// Stays null unless the START_DOCUMENT event is seen, so a failure in setInput returns
		// null.
		MoreData moredata = null;
		ArrayList<Recommend> recommendlist = null;
		ArrayList<Fine> finelist = null;
		
		ArrayList<Infos> finecontent = null;
		
		Recommend recommend = null;
		Image image = null;
		Fine fine = null;
		
		Infos infos = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		try {
			
			parser.setInput(is, "utf-8");
			int eventCode;
			eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					moredata = new MoreData();
					break;
				case XmlPullParser.START_TAG:
					if ("recommendlist".equals(parser.getName())) {
						recommendlist = new ArrayList<Recommend>();
					} else if ("finelist".equals(parser.getName())) {
						finelist = new ArrayList<Fine>();
					} else if ("recommend".equals(parser.getName())) {
						recommend = new Recommend();
					} else if ("fine".equals(parser.getName())) {
						fine = new Fine();
					} else if ("id".equals(parser.getName())) {
						// A non-null recommend means the parser is inside a recommend element, so
						// the id is routed to it rather than to the fine. Non-numeric text makes
						// Integer.valueOf throw, which ends parsing through the outer catch.
						if(recommend != null) {
							recommend.setId(Integer.valueOf(parser.nextText()));
						} else {
							fine.setId(Integer.valueOf(parser.nextText()));
						}
					} else if ("title".equals(parser.getName())) {
						if(recommend != null) {
							recommend.setTitle(parser.nextText());
						} else {
							fine.setTitle(parser.nextText());
						}
					} else if ("image".equals(parser.getName())) {
						image = new Image();
						// Attributes are read by position, not by name: the first is the url, the
						// second the width and the third the height.
						image.setUrl(parser.getAttributeValue(0));
						image.setWidth(parser.getAttributeValue(1));
						image.setHeight(parser.getAttributeValue(2));
						
						// An image inside an infos block is attached here at once; an image
						// outside one reaches the recommend at the image end tag instead.
						if(infos != null) {
							infos.setImage(image);
						}
					} else if ("link".equals(parser.getName())) {
						recommend.setLink_url(parser.getAttributeValue(0));
					} else if ("datetime".equals(parser.getName())) {
						fine.setDatetime(parser.nextText());
					} else if("finecontent".equals(parser.getName())) {
						finecontent = new ArrayList<Infos>();
					} else if("infos".equals(parser.getName())) {
						infos = new Infos();
						infos.setType(parser.getAttributeValue(0));
					} else if("text".equals(parser.getName())) {
						infos.setText(parser.nextText());
					} 
					break;
				case XmlPullParser.END_TAG:
					if ("recommend".equals(parser.getName())) {
						recommendlist.add(recommend);
						recommend = null;
					} else if ("fine".equals(parser.getName())) {
						finelist.add(fine);
						fine = null;
					} else if ("image".equals(parser.getName())) {
						// A null infos means this image was not inside an infos block, so it
						// belongs to the open recommend.
						if(infos == null) {
							recommend.setImage(image);
						}
						image = null;
					} else if ("recommendlist".equals(parser.getName())) {
						// Each list is handed to moredata only at its own end tag, so an unclosed
						// list never reaches the result.
						moredata.setRecommendlist(recommendlist);
					}  else if ("finelist".equals(parser.getName())) {
						moredata.setFinelist(finelist);
					}  else if("finecontent".equals(parser.getName())) {
						
						// The collected infos go to the fine that is still open, because the fine
						// end tag comes after finecontent closes.
						fine.setFineContent(finecontent);
						finecontent = null;
					} else if("infos".equals(parser.getName())) {
						
						finecontent.add(infos);
						infos = null;
					}
					break;
				}
				// nextText already moved the parser onto the end tag of id, title, text and
				// datetime, so next() steps past it and those end tags never reach the END_TAG
				// case.
				eventCode = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "error");
		}
		return moredata;
	}
}
