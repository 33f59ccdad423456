/*
 * One channel's list page. The channel id and name can only be set. It also holds a More entry and
 * the list of Content entries.
 */
package com.gartelor.news.data;

import java.util.ArrayList;

public class InfoList {
	private String channelId;
	private String name;
	private More more;
	private ArrayList<Content> contentList;

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public More getMore() {
		return more;
	}

	public void setMore(More more) {
		this.more = more;
	}

	public ArrayList<Content> getContentList() {
		return contentList;
	}

	public void setContentList(ArrayList<Content> contentList) {
		this.contentList = contentList;
	}
}
