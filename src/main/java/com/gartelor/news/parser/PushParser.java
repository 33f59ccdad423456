/*
 * Reads an XML stream into one PushData, taking the text of any element named id or text without
 * regard to case. If a tag repeats, the last value wins. A failure prints the stack trace and
 * returns the partly filled object, or null if START_DOCUMENT was never handled.
 */
package com.gartelor.news.parser;

import android.util.Xml;

import com.gartelor.news.data.PushData;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PushParser {

	public static PushData XMLParser(InputStream is) {
		PushData pushData = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventCode;
			eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT)
			{
				switch (eventCode)
				{
					case XmlPullParser.START_DOCUMENT:
						pushData = new PushData();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// The name check ignores case, so ID and Text also match.
						if ("id".equalsIgnoreCase(name))
						{
							pushData.setId(parser.nextText());
						}
						else if ("text".equalsIgnoreCase(name))
						{
							pushData.setText(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;

				}
				eventCode = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pushData;
	}

}
