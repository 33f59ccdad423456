/*
 * Pair of an address, which can only be set, and a value, which can be read.
 */
package com.gartelor.news.data;

public class More {
	private String url;
	private String value;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
