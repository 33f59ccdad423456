/*
 * Pulls a menu list out of a UTF-8 XML stream: each menu element becomes a Menu holding a
 * TwoString of its id and name, plus a list of BaokanContentData items. It works in one pass over
 * pull events. START_TAG creates or fills the object currently being built, and END_TAG hands a
 * finished object to its parent, so the locals act as a stack of open elements. Parser errors are
 * not caught here and reach the caller.
 */
package com.gartelor.news.parser;

import android.util.Xml;

import com.gartelor.news.data.BaokanContentData;
import com.gartelor.news.data.Menu;
import com.gartelor.news.data.TwoString;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析文件
 */
public class BaokanListParser {

	/**
	 * Returns null if the stream has no menulist element, because the list is only created when
	 * that tag is seen.
	 */
	public static List<Menu> getData(InputStream in) throws Exception {
		List<Menu> menuList = null;
		Menu menu = null;
		TwoString twoStr = null;
		List<BaokanContentData> contentlist = null;
		BaokanContentData content = null;

		XmlPullParser parser = Xml.newPullParser();// 获取pull解析器的基本方法
		parser.setInput(in, "UTF-8");
		// 获取事件类型
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if ("menulist".equals(parser.getName())) {
					menuList = new ArrayList<Menu>();
				} else if ("menu".equals(parser.getName())) {
					menu = new Menu();
				} else if ("content".equals(parser.getName())) {
					content = new BaokanContentData();
				} else if ("contentlist".equals(parser.getName())) {
					contentlist = new ArrayList<BaokanContentData>();
				} else if ("id".equals(parser.getName())) {
					// An id inside an open content belongs to that item. Any other id is taken as
					// a menu id and starts a new TwoString, which the following name completes.
					if (content != null) {
						content.setId(parser.nextText());
					} else {
						twoStr = new TwoString();
						String menuId = parser.nextText();

						twoStr.setMenuId(menuId);
					}
				} else if ("name".equals(parser.getName())) {
					// Precondition: a menu id came first and a menu is open. The TwoString is
					// attached and then cleared, so the next menu id starts a fresh one.
					twoStr.setName(parser.nextText());
					menu.setTwoStr(twoStr);
					twoStr = null;
				} else if ("listshowmode".equals(parser.getName())) {
					content.setListshowmaode(parser.nextText());
				} else if ("title".equals(parser.getName())) {
					content.setTitle(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					content.setDescription(parser.nextText());
				} else if ("image".equals(parser.getName())) {
					// Only the first attribute is read, so the image URL must be the first
					// attribute of the element.
					content.setUrl(parser.getAttributeValue(0));
				}
				break;
			case XmlPullParser.END_TAG:
				if ("name".equals(parser.getName())) {
					;
				} else if ("content".equals(parser.getName())) {
					contentlist.add(content);
					content = null;
				} else if ("contentlist".equals(parser.getName())) {
					// The list object itself is set on the menu. A later contentlist start assigns
					// a new list to the local, so earlier menus keep their own.
					menu.setInfoContents(contentlist);
				} else if ("menu".equals(parser.getName())) {
					menuList.add(menu);
					menu = null;

				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}

		return menuList;
	}
}
