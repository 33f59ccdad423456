/*
 * Turns a datalist XML stream into a list of Data records, one per data element, each with id,
 * title, download URL, description and a cover Image. Tags are matched case-sensitively. Any
 * exception is printed and swallowed, so the caller gets the list as built so far, or null.
 */
package com.gartelor.news.parser;

import android.util.Xml;

import com.gartelor.news.data.Data;
import com.gartelor.news.data.Image;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DataParser {
	private static String TAG = "jingdq";

	/**
	 * 解析
	 * 
	 * @param instream
	 * @return
	 */
	public static List<Data> XMLParser(InputStream instream) {
		// 存放解析对象
		Data data = null;
		// Stays null until a datalist start tag arrives; without one the method returns null.
		List<Data> datalist = null;

		try {
			// 获得 XmlPullParser 解析器
			XmlPullParser xmlPullParser = Xml.newPullParser();
			// 为 XmlPullParser 添加解析数据
			xmlPullParser.setInput(instream, "utf-8");
			// 解析事件
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:// 判断当前事件是否是标签元素事件
					if ("datalist".equals(xmlPullParser.getName())) {
						datalist = new ArrayList<Data>();
					} else if ("data".equals(xmlPullParser.getName())) {
						data = new Data();
					} else if ("id".equals(xmlPullParser.getName())) {
						// id, title, downloadurl and description write into the open Data, so they
						// must sit inside a data element.
						data.setId(xmlPullParser.nextText());
					} else if ("title".equals(xmlPullParser.getName())) {
						data.setTitle(xmlPullParser.nextText());
					} else if ("downloadurl".equals(xmlPullParser.getName())) {
						data.setDownloadUrl(xmlPullParser.nextText());
					} else if ("coverimage".equals(xmlPullParser.getName())) {
						// Attributes are read by position (0 URL, 1 width, 2 height), so
						// coverimage must list them in that order.
						Image image = new Image();
						image.setUrl(xmlPullParser.getAttributeValue(0));
						image.setWidth(xmlPullParser.getAttributeValue(1));
						image.setHeight(xmlPullParser.getAttributeValue(2));
						data.setImage(image);
					} else if ("description".equals(xmlPullParser.getName())) {
						data.setDescription(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:// 判断当前事件是否是标签元素结束事件
					if ("data".equals(xmlPullParser.getName())) {
						// Appends the finished record and clears the reference before the next
						// data element starts.
						datalist.add(data);
						data = null;
					}
					break;
				}
				// 进入下一个元素并触发相应事件
				eventCode = xmlPullParser.next();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datalist;
	}

}
