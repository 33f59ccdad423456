/*
 * Builds one InfoContent article from an XML stream. Scalar fields such as id, category, title,
 * date and author come from element text, and the prev and next ids come from attributes. The body
 * is a list of InfosType blocks, each typed by an attribute and holding text or an image. The
 * article and its block list are created at document start, blocks are collected as each infos
 * closes, and the list is attached when content closes. On error it logs and returns the partly
 * filled article, or null if parsing never began.
 */
package com.gartelor.news.parser;

import android.util.Log;
import android.util.Xml;

import com.gartelor.news.data.Image;
import com.gartelor.news.data.InfoContent;
import com.gartelor.news.data.InfosType;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class InfoContentParser {
	private static final String TAG = "renwy";
	public static InfoContent XMLParser(InputStream is ) {
		InfoContent infoContent = null;
		ArrayList<InfosType> infoTypeList = null;
		InfosType infoType = null;
		
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {				
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					infoContent = new InfoContent();
					infoTypeList = new ArrayList<InfosType>();
					break;
				case XmlPullParser.START_TAG:
					
					String name = parser.getName();
					if("infos".equalsIgnoreCase(name)) {
						
						infoType = new InfosType();
						// Attribute 0 gives the block type.
						infoType.setType(parser.getAttributeValue(0));
					
					} else if( "image".equalsIgnoreCase(name)) {
						
						// Attributes by position: URL, width, height. The image belongs to the
						// infos block that is currently open.
						Image image = new Image();
						image.setUrl(parser.getAttributeValue(0));
						image.setWidth(parser.getAttributeValue(1));
						image.setHeight(parser.getAttributeValue(2));
						infoType.setImage(image);
					
					} else if ("id".equalsIgnoreCase(name)) {
						
						// Every id, catid, description, title, catname, datetime and author
						// element writes to the article whatever its nesting, and a later one
						// overwrites an earlier one.
						infoContent.setId(parser.nextText());
					
					} else if ("catid".equalsIgnoreCase(name)) {
						
						infoContent.setCatId(parser.nextText());
					
					} else if ("description".equalsIgnoreCase(name)) {
						
						infoContent.setDescription(parser.nextText());
					
					} else if ("title".equalsIgnoreCase(name)) {
						
						infoContent.setTitle(parser.nextText());
					
					} else if ("catname".equalsIgnoreCase(name)) {
						
						infoContent.setCatname(parser.nextText());
					
					} else if ("datetime".equalsIgnoreCase(name)) {
						
						infoContent.setDataTime(parser.nextText());
					
					} else if ("author".equalsIgnoreCase(name)) {
						
						infoContent.setAuthor(parser.nextText());
					
					} else if ("text".equalsIgnoreCase(name)) {
						
						infoType.setText(parser.nextText());
					
					} else if ("prev".equalsIgnoreCase(name)) {
						
						// prev and next carry their target id in the first attribute, not in the
						// element text.
						infoContent.setPrevId(parser.getAttributeValue(0));
					
					} else if ("next".equalsIgnoreCase(name)) {
						
						infoContent.setNextId(parser.getAttributeValue(0));
					
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("infos".equalsIgnoreCase(name)) {
						
						infoTypeList.add(infoType);
						infoType = null;
					} else if ("content".equalsIgnoreCase(name)) {
						
						// Without a closing content tag the article gets no block list, even
						// though blocks were collected.
						infoContent.setInfoTypeList(infoTypeList);
					}
					break;
				}
				eventType =  parser.next();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "error");
		}
		return infoContent;
	}
}
