/*
 * Adapter that shows a list of strings as one text row each, using the position as the row id.
 */
package com.gartelor.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartelor.news.activity.R;

import java.util.List;

/**
 * The magazine's section titles in the jump popup, one row each.
 */
public class DaoHangAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;

	public DaoHangAdapter(Context cxt, List<String> list) {
		this.list = list;
		inflater = LayoutInflater.from(cxt);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// The layout's root must be a TextView, or this cast fails. A new row is inflated on each
		// call.
		TextView tv = (TextView) inflater.inflate(R.layout.daohang_item, null);
		tv.setText(list.get(pos));
		return tv;
	}
}
