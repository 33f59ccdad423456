/*
 * Lists Fine entries by date and title, and on a tap downloads that entry's detail XML before
 * opening the FineInfo screen with the entry id. A waiting indicator runs during the download. On
 * success the screen opens; otherwise a saved copy of the file is used if XmlSdBackup finds one,
 * and a network error dialog is shown when there is none. The list is static and shared with
 * getFineData.
 */
package com.gartelor.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartelor.news.activity.FineInfo;
import com.gartelor.news.activity.MoreActivity;
import com.gartelor.news.activity.R;
import com.gartelor.news.data.Fine;
import com.gartelor.news.net.AsyncDownLoadXml;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.NetUtil;
import com.gartelor.news.tools.Util;
import com.gartelor.news.tools.XmlSdBackup;

import org.apache.http.HttpStatus;

import java.util.ArrayList;

public class MoreFineAdapter extends BaseAdapter {
	private MoreActivity cxt;
	private LayoutInflater inflater;
	/**
	 * Static, so the newest constructor call replaces the list that every instance and getFineData
	 * see.
	 */
	private static ArrayList<Fine> finelist;

	public MoreFineAdapter(MoreActivity cxt, ArrayList<Fine> finelist) {

		this.cxt = cxt;
		MoreFineAdapter.finelist = finelist;
		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return finelist.size();
	}

	@Override
	public Object getItem(int pos) {
		return finelist.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	public static ArrayList<Fine> getFineData() {
		return finelist;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		if (view == null) {
			view = inflater.inflate(R.layout.more_fine_item, null);
		}
		TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		// Views are recycled, so both text fields and the click listener are set again for every
		// position.
		tv_date.setText(finelist.get(position).getDatetime());
		tv_name.setText(finelist.get(position).getTitle());

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is turned into a string once and captured, so the request, the cache path
				// and the intent all use the same value.
				final String id = String.valueOf(finelist.get(position).getId());
				AsyncDownLoadXml asyncDownLoad = new AsyncDownLoadXml();
				NetUtil.CreatNetWaiting(cxt, asyncDownLoad);
				asyncDownLoad.execute(
						"http://news.example/zgnyb/api/moreinfomation.php?id=" + id,
						FileUtil.getMoreInfoById(id));
				asyncDownLoad
						.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen() {

							@Override
							public void AsynDownloadResult(int netStatus) {

								// The waiting indicator is closed in both branches before any
								// screen or dialog is shown.
								if (netStatus == HttpStatus.SC_OK) {
									NetUtil.destroyNetWaiting();
									Intent it = new Intent(cxt, FineInfo.class);
									it.putExtra("id", id);
									cxt.startActivity(it);
								} else {
									NetUtil.destroyNetWaiting();
									String filePathString = XmlSdBackup
											.getBackUpFile(FileUtil
													.getMoreInfoById(id));
									if (filePathString != null) {
										Util.displayToast(cxt, "网络下载失败！加载缓存文件！");
										try {
											Intent it = new Intent(cxt,
													FineInfo.class);
											it.putExtra("id", id);
											// With CLEAR_TOP, if FineInfo is already in the task,
											// the activities above it are closed instead of a
											// second copy being pushed on top.
											it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											cxt.startActivity(it);
										} catch (Exception e) {
											e.printStackTrace();
											Util.showNetErrDialog(cxt);
										}
									} else {
										Util.showNetErrDialog(cxt);
									}
								}

							}
						});
			}
		});

		return view;
	}

}
