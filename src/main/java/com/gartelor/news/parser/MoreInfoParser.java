/*
 * Builds a MoreInfo article from XML: id, title and datetime from element text, and a list of
 * Infos blocks, each with a type attribute plus text or an image. The block list exists before
 * parsing and is attached when content closes. Tag names are matched case-sensitively, and each
 * start event is logged. On error it logs and returns the article as built, or null if parsing
 * never began.
 */
package com.gartelor.news.parser;

import android.util.Log;
import android.util.Xml;

import com.gartelor.news.data.Image;
import com.gartelor.news.data.Infos;
import com.gartelor.news.data.MoreInfo;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MoreInfoParser {
	private static final String TAG = "jingdq";

	/**
	 * 解析
	 * 
	 * @param is
	 * @return
	 */
	public static MoreInfo  XMLParser(InputStream is) {
		MoreInfo moreInfo = null;
		// Created before parsing, unlike the article, which only appears at START_DOCUMENT.
		ArrayList<Infos> infosList = new ArrayList<Infos>();
		Infos infos = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is,"utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					moreInfo = new MoreInfo();
					Log.i("aaa", "START_DOCUMENT");
					break;
				case XmlPullParser.START_TAG:
					Log.i("aaa", "START_TAG");
					if ("id".equals(parser.getName())) {
						// id, title and datetime are set wherever they are nested, and a later one
						// overwrites an earlier one.
						moreInfo.setId(parser.nextText());
					}else if ("title".equals(parser.getName())) {
						moreInfo.setTitle(parser.nextText());
					} else if ("datetime".equals(parser.getName())) {
						moreInfo.setDatetime(parser.nextText());
					}  else if ("infos".equals(parser.getName())) {
						infos = new Infos();
						// The first attribute is the block type.
						infos.setType(parser.getAttributeValue(0));
					}  else if ("text".equals(parser.getName())) {
						// Precondition: an infos element is open to receive the text.
						infos.setText(parser.nextText());
					}

					else if ("image".equals(parser.getName())) {
						Image image = new Image();
						image.setUrl(parser.getAttributeValue(0));
						image.setWidth(parser.getAttributeValue(1));
						image.setHeight(parser.getAttributeValue(2));
						// An image outside any infos block is read but not attached anywhere.
						if(infos !=null){
							infos.setImage(image);	
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("infos".equals(parser.getName())) {
						// Appends the block and clears it, so a later image outside infos does not
						// land on it.
						infosList.add(infos);
						infos = null;
					} else if ("content".equals(parser.getName())) {
						moreInfo.setInfos(infosList);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "error");
		}
		return moreInfo;
		
	}
}
