/*
 * Shows each Recommend as a downloaded picture with its title. Tapping the picture opens the
 * item's link through an ACTION_VIEW intent, which leaves the system to choose the app that
 * handles the link.
 */
package com.gartelor.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelor.news.activity.R;
import com.gartelor.news.data.Recommend;
import com.gartelor.news.net.AsyncDownLoadImage;

import java.util.ArrayList;

public class MoreRecommendAdapter extends BaseAdapter {
	private Context cxt;
	private LayoutInflater inflater;
	private ArrayList<Recommend> recommendlist;

	public MoreRecommendAdapter(Context cxt, ArrayList<Recommend> recommendlist) {
		this.cxt = cxt;
		this.recommendlist = recommendlist;
		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return recommendlist.size();
	}

	@Override
	public Object getItem(int position) {

		return recommendlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.more_recommend_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_recommend);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_recommend);
		// The picture is fetched again on every bind, including when a recycled view is reused for
		// a new position.
		String img_url = recommendlist.get(position).getImage().getUrl();
		AsyncDownLoadImage asyncDownLoadImage = new AsyncDownLoadImage();
		asyncDownLoadImage.execute(iv, img_url);
		tv.setText(recommendlist.get(position).getTitle());
		// Copied into a final local so the anonymous listener can read it. The listener is
		// replaced on each bind, so a recycled row never opens the link of its former item.
		final int itemPosition = position;
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(recommendlist.get(itemPosition)
						.getLink_url());
				cxt.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		return convertView;
	}

}
