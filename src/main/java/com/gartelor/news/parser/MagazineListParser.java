package com.gartelor.news.parser;

import android.util.Log;
import android.util.Xml;

import com.gartelor.news.data.Image;
import com.gartelor.news.data.Magazine;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MagazineListParser {
	private static final String TAG = "renwy";
	
	public static ArrayList<Magazine> XMLParser(InputStream is ) {
		ArrayList<Magazine> magazineList = null;
		Magazine magazine = null;
		
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {				
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					magazineList = new ArrayList<Magazine>();
					break;
				case XmlPullParser.START_TAG:
					
					String name = parser.getName();
					if("magazine".equalsIgnoreCase(name)) {
						
						magazine = new Magazine();
					
					} else if( "coverimage".equalsIgnoreCase(name)) {
						
						Image image = new Image();
						image.setUrl(parser.getAttributeValue(0));
						image.setWidth(parser.getAttributeValue(1));
						image.setHeight(parser.getAttributeValue(2));
						magazine.setCoverImage(image);
					
					} else if ("id".equalsIgnoreCase(name)) {
						
						magazine.setId(parser.nextText());
					
					} else if ("title".equalsIgnoreCase(name)) {
						
						magazine.setTitle(parser.nextText());
					
					} else if ("price".equalsIgnoreCase(name)) {
						
						magazine.setPrice(parser.nextText());
					
					} else if ("order".equalsIgnoreCase(name)) {
						
						magazine.setOrder(parser.nextText());
					
					} else if ("downloadurl".equalsIgnoreCase(name)) {
						
						magazine.setDownloadUrl(parser.nextText());
					
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("magazine".equalsIgnoreCase(name)) {
						
						magazineList.add(magazine);
						magazine = null;
					}
					break;
				}
				eventType =  parser.next();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "error");
		}
		return magazineList;
	}

}
