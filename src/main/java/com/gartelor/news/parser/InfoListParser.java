/*
 * Parses a channel page into an InfoList: channel id and name, a more link, and a list of Content
 * items with id, title, description and image URL. The InfoList is made at document start, and
 * each Content is appended as its element closes. The content list is set on the InfoList when
 * contentlist closes. On failure it logs and returns the partly built result.
 */
package com.gartelor.news.parser;

import android.util.Log;
import android.util.Xml;

import com.gartelor.news.data.Content;
import com.gartelor.news.data.Image;
import com.gartelor.news.data.InfoList;
import com.gartelor.news.data.More;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class InfoListParser {
	private static final String TAG = "renwy";
	public static InfoList XMLParser(InputStream is ) {
		InfoList infoListData = null;
		ArrayList<Image> adImgList = null;
		Image adImg = null;
		ArrayList<Content> contentList = null;
		Content contentData = null;
		
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {				
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					infoListData = new InfoList();
					break;
				case XmlPullParser.START_TAG:
					
					String name = parser.getName();
					if("channel".equalsIgnoreCase(name)) {
						
						new ArrayList<Content>();
					
					} else if( "adlist".equalsIgnoreCase(name)) {
						
						adImgList = new ArrayList<Image>();
						
					
					} else if ("contentlist".equalsIgnoreCase(name)) {
						
						contentList = new ArrayList<Content>();
					
					} else if ("more".equalsIgnoreCase(name)) {
						
						More moreData = new More();
						// Reads the URL attribute before nextText. nextText moves the parser past
						// the start tag, after which attributes can no longer be read.
						moreData.setUrl(parser.getAttributeValue(0));
						moreData.setValue(parser.nextText());
						infoListData.setMore(moreData);
					
					} else if ("content".equalsIgnoreCase(name)) {
						
						contentData = new Content();
					
					} else if ("adimage".equalsIgnoreCase(name)) {
						
						adImg = new Image();
						// Attributes are read in reverse order by position: index 3 is the link, 2
						// the URL, 1 the width, 0 the height.
						adImg.setLink(parser.getAttributeValue(3));
						adImg.setUrl(parser.getAttributeValue(2));
						adImg.setWidth(parser.getAttributeValue(1));
						adImg.setHeight(parser.getAttributeValue(0));
					
					} else if ("channelID".equalsIgnoreCase(name)) {
						
						// Matching ignores case, so channelid and CHANNELID also set the channel
						// id.
						infoListData.setChannelId(parser.nextText());
					
					} else if ("name".equalsIgnoreCase(name)) {
						
						// Any name element sets the channel name, wherever it is nested.
						infoListData.setName(parser.nextText());
					
					} else if ("id".equalsIgnoreCase(name)) {
						
						// Precondition: a content element is open, since id, title, description
						// and image write into it.
						contentData.setId(parser.nextText());
					
					} else if ("title".equalsIgnoreCase(name)) {
						
						contentData.setTitle(parser.nextText());
					
					} else if ("description".equalsIgnoreCase(name)) {
						
						contentData.setDescription(parser.nextText());
					
					} else if ("image".equalsIgnoreCase(name)) {
						
						// Only the first attribute is read, as the image URL.
						contentData.setImageUrl(parser.getAttributeValue(0));
					
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("adimage".equalsIgnoreCase(name)) {
						
						adImgList.add(adImg);
						adImg = null;
					} else if ("content".equalsIgnoreCase(name)) {
						
						// Appends and clears, so each content start builds a new item.
						contentList.add(contentData);
						contentData = null;
					
					} else if ("more".equalsIgnoreCase(name)) {
						
					
					} else if ("contentlist".equalsIgnoreCase(name)) {
						
						// The list is attached only here. Items collected without a closing
						// contentlist stay off the result.
						infoListData.setContentList(contentList);
						
					}
					break;
				}
				eventType =  parser.next();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "error");
		}
		return infoListData;
	}
}
