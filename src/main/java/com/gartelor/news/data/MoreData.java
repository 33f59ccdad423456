/*
 * Holds two lists, one of Recommend and one of Fine entries, which stay null until their setters
 * are called.
 */
package com.gartelor.news.data;

import java.util.ArrayList;

public class MoreData {
	private ArrayList<Recommend> recommendlist; // 热门推荐，列表
	private ArrayList<Fine> finelist;

	public ArrayList<Recommend> getRecommendlist() {
		return recommendlist;
	}

	public void setRecommendlist(ArrayList<Recommend> recommendlist) {
		this.recommendlist = recommendlist;
	}

	public ArrayList<Fine> getFinelist() {
		return finelist;
	}

	public void setFinelist(ArrayList<Fine> finelist) {
		this.finelist = finelist;
	}
}
