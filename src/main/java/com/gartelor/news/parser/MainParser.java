/*
 * Parses the main-screen feed into MainData with three lists: news categories, ad images and
 * content items. Each list is opened by its wrapper start tag, filled as each child element
 * closes, and stored on MainData when the wrapper closes. id and title are shared tag names, so
 * they go to the open category if there is one, otherwise to the open content item. On failure it
 * logs and returns the partly filled MainData.
 */
package com.gartelor.news.parser;

import android.util.Log;
import android.util.Xml;

import com.gartelor.news.data.Content;
import com.gartelor.news.data.Image;
import com.gartelor.news.data.MainData;
import com.gartelor.news.data.NewScategory;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MainParser {
private static final String TAG = "renwy";
	
	public static MainData XMLParser(InputStream is) {
		MainData mainData = null;
		ArrayList<Image> adImgList = null;
		Image adImg = null;
		ArrayList<Content> contentList = null;
		Content contentData = null;
		ArrayList<NewScategory> scategorylist=null;
		NewScategory scategorydata=null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {				
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					mainData = new MainData();
					break;
				case XmlPullParser.START_TAG:
					
					String name = parser.getName();
					if("newscategorylist".equalsIgnoreCase(name)) {
						
						scategorylist = new ArrayList<NewScategory>();
					
					} else if( "adlist".equalsIgnoreCase(name)) {						
						
						adImgList = new ArrayList<Image>();
					
					} else if ("contentlist".equalsIgnoreCase(name)) {
						
						contentList = new ArrayList<Content>();
					
					}  else if ("newscategory".equalsIgnoreCase(name)) {
						
						scategorydata = new NewScategory();
					
					}  else if ("content".equalsIgnoreCase(name)) {
						
						contentData = new Content();
					
					} else if ("adimage".equalsIgnoreCase(name)) {
						
						adImg = new Image();
						// adimage attributes by position: link, URL, width, height. This is the
						// reverse of the order InfoListParser reads.
						adImg.setLink(parser.getAttributeValue(0));
						adImg.setUrl(parser.getAttributeValue(1));
						adImg.setWidth(parser.getAttributeValue(2));
						adImg.setHeight(parser.getAttributeValue(3));
					
					} else if ("image".equalsIgnoreCase(name)) {
						
						// Reuses the adImg variable and attaches the image to the open content. An
						// image inside an adimage whose end tag is still to come would replace the
						// ad.
						adImg = new Image();
						adImg.setUrl(parser.getAttributeValue(0));
						adImg.setWidth(parser.getAttributeValue(1));
						adImg.setHeight(parser.getAttributeValue(2));
						contentData.setImage(adImg);
					
					} else if ("id".equalsIgnoreCase(name)) {
						// Categories take precedence. scategorydata is cleared at each
						// newscategory end, so ids outside a category go to content. An id with
						// neither open is skipped.
						if(scategorydata!=null){
							
							scategorydata.setId(parser.nextText());
						}else if(contentData!=null){
							contentData.setId(parser.nextText());							
						}
					} else if ("title".equalsIgnoreCase(name)) {
						// Unlike id, a title with no category open always goes to contentData,
						// which must then be open.
						if(scategorydata!=null){
						scategorydata.setTitle(parser.nextText());}
						else {							
						contentData.setTitle(parser.nextText());
						}
					} else if ("description".equalsIgnoreCase(name)) {
						
						// description has no category branch and always needs an open content
						// item.
						contentData.setDescription(parser.nextText());
					
					} 
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("newscategory".equalsIgnoreCase(name)) {
						
						// Clearing the category here lets later id and title tags fall through to
						// content.
						scategorylist.add(scategorydata);
						scategorydata = null;
					
					} else if ("adimage".equalsIgnoreCase(name)) {
						
						adImgList.add(adImg);
						adImg = null;
					
					} else if ("content".equalsIgnoreCase(name)) {
						
						contentList.add(contentData);
						contentData = null;
					
					} else if ("newscategorylist".equalsIgnoreCase(name)) {						
						// Each list is stored only when its wrapper closes; a missing end tag
						// leaves that MainData list unset.
						mainData.setScategoryList(scategorylist);
					
					} else if ("adlist".equalsIgnoreCase(name)) {						
						mainData.setAdList(adImgList);
					
					} else if ("contentlist".equalsIgnoreCase(name)) {						
						mainData.setContentList(contentList);
					
					}
					break;
				}
				eventType =  parser.next();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "error");
		}
		return mainData;
	}

}
