/*
 * Reads magazine entries into Datum objects, each with cover image, id, title, download URL and a
 * description made of typed InfosType text blocks. Tag names are matched ignoring case. The result
 * list is created at document start, so a readable document with no entries gives an empty list.
 * On failure it logs and returns whatever was collected, which is null if the input could not be
 * set.
 */
package com.gartelor.news.parser;

import android.util.Log;
import android.util.Xml;

import com.gartelor.news.data.Datum;
import com.gartelor.news.data.Image;
import com.gartelor.news.data.InfosType;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析dataList
 */
public class DatumListParser {
	private static final String TAG = "renwy";
	
	public static ArrayList<Datum> XMLParser(InputStream is ) {
		ArrayList<Datum> datas = null;
		Datum data = null;
		ArrayList<InfosType> descriptionList = null;
		InfosType description = null;
		
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {				
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					// Created on START_DOCUMENT rather than on a wrapper tag, so the document
					// needs no list element around the entries.
					datas = new ArrayList<Datum>();
					break;
				case XmlPullParser.START_TAG:
					
					String name = parser.getName();
					if("magazine".equalsIgnoreCase(name)) {
						
						data = new Datum();
					
					} else if( "coverimage".equalsIgnoreCase(name)) {
						
						Image image = new Image();
						// Positional attributes: index 0 is the URL, 1 the width, 2 the height.
						image.setUrl(parser.getAttributeValue(0));
						image.setWidth(parser.getAttributeValue(1));
						image.setHeight(parser.getAttributeValue(2));
						data.setCoverImage(image);
					
					} else if ("id".equalsIgnoreCase(name)) {
						
						data.setId(parser.nextText());
					
					} else if ("title".equalsIgnoreCase(name)) {
						
						data.setTitle(parser.nextText());
					
					} else if ("downloadurl".equalsIgnoreCase(name)) {
						
						data.setDownloadUrl(parser.nextText());
					
					} else if ("description".equalsIgnoreCase(name)) {
						
						// Opens a fresh block list. The infos elements that follow are gathered
						// into it, and it is attached when description closes.
						descriptionList = new ArrayList<InfosType>();

					} else if ("infos".equalsIgnoreCase(name)) {
						
						description = new InfosType();
						// The first attribute is the block type; its text comes from the nested
						// text element.
						description.setType(parser.getAttributeValue(0));
					
					} else if ("text".equalsIgnoreCase(name)) {
						
						// Precondition: an infos element is open, since the text goes into the
						// current block.
						description.setText(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					
					// Items are added at the end of either data or magazine, once: both ends clear
					// the reference, so a data around a magazine adds nothing more.
					if ("data".equalsIgnoreCase(name)) {
						
						if (data != null) {
							datas.add(data);
						}
						data = null;
					
					} else if ("infos".equalsIgnoreCase(name)) {
						
						descriptionList.add(description);
						description = null;
						
					} else if ("description".equalsIgnoreCase(name)) {
						// A Datum must still be open here, so description has to sit inside
						// magazine or data.
						data.setDescriptionList(descriptionList);
						
						
					} else if ("magazine".equalsIgnoreCase(name)) {
						datas.add(data);
						data = null;
					}
					break;
				}
				eventType =  parser.next();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "error");
		}
		return datas;
	}
}
