/*
 * Pair of a menu id, which can only be set, and a name, which can be read.
 */
package com.gartelor.news.data;

public class TwoString {
	private String menuId;
	private String name;

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
