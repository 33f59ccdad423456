/*
 * Pairs one Category with one BaokanContentData item in a mutable holder whose constructor sets
 * both and whose accessors read or replace either.
 */
package com.gartelor.news.data;

public class BaokanTatal {
	private Category category;
	private BaokanContentData baokan;
	
	
	public Category getCategory() {
		return category;
	}

	public BaokanTatal(Category category, BaokanContentData baokan) {
		super();
		this.category = category;
		this.baokan = baokan;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public BaokanContentData getBaokan() {
		return baokan;
	}

	public void setBaokan(BaokanContentData baokan) {
		this.baokan = baokan;
	}
	
}
