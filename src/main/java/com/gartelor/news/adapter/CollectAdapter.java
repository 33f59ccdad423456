/*
 * Shows the saved items held in the static collects list, one row each with a shortened title, a
 * summary and a delete icon that appears in edit mode. Tapping a row opens NewsContent for that
 * item through static fields, and tapping the icon removes the item from the database and from the
 * list. The filter matches the text after the last comma literally against each item's info and
 * title in the mOriginalValues snapshot and publishes the result as the new collects. When nothing
 * matches, it publishes one item with an empty title, which getView draws as a placeholder row
 * that cannot be opened.
 */
package com.gartelor.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartelor.news.activity.CollectActivity;
import com.gartelor.news.activity.NewsContent;
import com.gartelor.news.activity.R;
import com.gartelor.news.data.Collect;
import com.gartelor.news.data.InfoContent;
import com.gartelor.news.db.DB;
import com.gartelor.news.parser.InfoContentParser;
import com.gartelor.news.tools.XmlSdBackup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class CollectAdapter extends BaseAdapter implements Filterable{

	/**
	 * Static, so every instance shares it and each constructor replaces it; getCount, getView and
	 * the click handlers all read it.
	 */
	private static LinkedList<Collect> collects;
	
	private CollectActivity cxt;
	
	private LayoutInflater inflater;
	
	ArrayFilter mFilter;
	private Pattern pattern;
	/**
	 * Snapshot the filter searches. It starts as a copy of the constructor's list and is reloaded
	 * from the database after a delete when the sizes differ.
	 */
	private LinkedList mOriginalValues;
	private LinkedList mDelValues;
	private boolean needCheck;
	
	public CollectAdapter(CollectActivity cxt,LinkedList<Collect> collect) {
		this.cxt = cxt;
		CollectAdapter.collects = collect;
		mOriginalValues = new LinkedList<Collect>(collects);
		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return collects.size();
	}

	@Override
	public Object getItem(int position) {
		return collects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public List<Collect> getCollect(){
		return collects;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New rows are inflated once and keep their views in a holder tag; recycled rows reuse it.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.collect_item, null);
			ViewHodler viewHodler = new ViewHodler();
			viewHodler.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHodler.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			viewHodler.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(viewHodler);
		}
		RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_collect_item);
				
		ViewHodler viewHodler = (ViewHodler) convertView.getTag();
		final Collect collect = collects.get(position);
		
		// The static edit flag is read each time a row is bound, so the icon follows the current
		// mode after notifyDataSetChanged.
		if(CollectActivity.isEdit){
			viewHodler.iv_del.setVisibility(View.VISIBLE);
		}else{
			viewHodler.iv_del.setVisibility(View.INVISIBLE);
		}
		
		viewHodler.iv_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// position is the one at the time the row was bound.
				Collect collect = collects.get(position);
				// The row is deleted from the database first, and when none are left edit mode
				// ends.
				DB.getInstance(cxt).delCollect(collect);
				int count = DB.getInstance(cxt).countCollect();
				if(count==0){
					CollectActivity.isEdit=false;
				}
				collects.remove(collect);
				mDelValues = new LinkedList<Collect>(collects);
				
				// If collects is the snapshot itself (after an empty search), the removal already
				// shrank both lists and no reload happens. Otherwise the snapshot is fetched again
				// so the deleted item leaves the search pool.
				if(mDelValues.size()!=mOriginalValues.size()){
					mOriginalValues = DB.getInstance(cxt).fetchAll();
				}
				
				notifyDataSetChanged();
			}

		});
		
		String title = collect.getTitle().trim();
		// An empty title marks the placeholder the filter adds when nothing matches.
		if("".equals(title)){
			viewHodler.tv_title.setText("没有找到相关内容");
			viewHodler.tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			viewHodler.tv_title.getPaint().setFakeBoldText(true);
			convertView.setClickable(false);
			if(CollectActivity.isEdit){
				viewHodler.iv_del.setVisibility(View.INVISIBLE);
			}
		}else{
			convertView.setClickable(true);
			// Titles over 18 characters are cut: a 20-character title shows its first 18
			// characters and "...".
			if (title.length() > 18) {   
					viewHodler.tv_title.setText(title.substring(0, 18) + "...");   
			} else {
				viewHodler.tv_title.setText(title);
			}
			viewHodler.tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			viewHodler.tv_title.getPaint().setFakeBoldText(true);
		}
		
		
		String info = collect.getInfo();
		
		// Without info, the text comes from the cached content file: characters 6 to 30 after
		// trim, fewer when the text is shorter, and none when the file is missing.
		if(info.trim()==null||"".equals(info.trim())){
			
			viewHodler.tv_info.setText("");
			int id = collect.getContent_id();
			String text = getTitle(id + "");
			if (text != null) {
				String s = text.trim();
				viewHodler.tv_info.setText(s.substring(Math.min(6, s.length()), Math.min(30, s.length()))+"...");
			}
		}else{
			info = info.trim();
			// Info is cut to 25 characters and always followed by "...", so "abc" shows as
			// "abc...".
			viewHodler.tv_info.setText(info.substring(0,info.length()>25?25:info.length())+"...");
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override			
			public void onClick(View v) {
				
				// The placeholder is recognised by its displayed text, and tapping it only hides
				// the delete icon.
				String tit = viewHodler.tv_title.getText().toString();
				if ("没有找到相关内容".equals(tit)) {
					viewHodler.iv_del.setVisibility(View.GONE);
					if (CollectActivity.isEdit) {
						viewHodler.iv_del.setVisibility(View.INVISIBLE);
					}
				} else {
				
					// The content id, the "<id>.xml" file name and the source tag go into
					// NewsContent's static fields before the activity starts, and edit mode ends.
					Collect collect = collects.get(position);
					Integer cotentId = collect.getContent_id();
					Intent intent = new Intent(cxt, NewsContent.class);
					intent.putExtra("reforward", "collectactivity");

					CollectActivity.isEdit = false;
					NewsContent.cotentId = String.valueOf(cotentId);
					NewsContent.fileName = cotentId
							+ ".xml";
					NewsContent.canshu = "collect";
					cxt.startActivity(intent);
					v.setFocusable(false);
				}
			}
		});
		convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasfocus) {
				if (hasfocus) {
					Log.i("aaa", "convertView Focus ");

				} else {
					Log.i("aaa", "convertView no Focus  ");

				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Returns the text of the first entry in the cached file's info type list, not the stored
	 * title; returns null when the cache gives no path or the file is missing.
	 */
	public String getTitle(String contentId) {
		String content_title = null;
		
		String xmlFileName = contentId + ".xml";// 缓存的新闻内容文件
		String pathname;
		FileInputStream instream = null;
		try {
			pathname = XmlSdBackup.getCacheXmlFile(xmlFileName);
			if (pathname == null)
				return null;
			File file = new File(pathname);
			instream = new FileInputStream(file);
			InfoContent content = InfoContentParser.XMLParser(instream);
			content_title = content.getInfoTypeList()
					.get(0).getText();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Once opened, the stream is closed on every path.
			try {
				if (instream != null)
					instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content_title;

	}
	
	class ViewHodler{
		TextView tv_title;
		TextView tv_info;
		ImageView iv_del;
	}
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}
	
	/**
	 * A null argument leaves no pattern, so no item matches.
	 */
	public void setHightLight(String h) {
		if (h != null) {
			pattern = Pattern.compile(Pattern.quote(h));
		} else {
			pattern = null;
		}
	}
	
	private class ArrayFilter extends Filter {

		String buffer;

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Initiate our results object
			FilterResults results = new FilterResults();

			// No prefix is sent to filter by so we're going to send back the
			// original array
			if (prefix == null || prefix.length() == 0) {
				buffer = "";
				results.values = mOriginalValues;
				results.count = mOriginalValues.size();
				setHightLight(null);
			} else {
				buffer = prefix.toString();
				// The text is trimmed but not lowercased, so matching is case-sensitive; after a
				// comma only the last part is used, so "a,b" searches "b".
				String prefixString = prefix.toString().trim();
				String hightLight;
				if (prefixString.indexOf(",") != -1) {
					hightLight = prefixString.substring(prefixString
							.lastIndexOf(",") + 1);
					if (hightLight.length() == 0) {
						hightLight = null;
					}
				} else {
					hightLight = prefixString;
				}
				setHightLight(hightLight);

				LinkedList<Collect> values = mOriginalValues;
				final int count = values.size();
				LinkedList<Collect> newValues = new LinkedList<Collect>();
				int findCount = 0;

				for (int i = 0; i < count; i++) {
					Collect value = values.get(i);
					// Info and title are joined with nothing between, so a match may span the end
					// of the info and the start of the title.
					String  valueText = value.getInfo()+value.getTitle();

					if (pattern != null
							&& pattern
									.matcher(valueText.trim())
									.find()) {
						newValues.add(value);
						findCount++;
					}
				}

				// The blank item keeps the list at one row so the placeholder text can be shown.
				if (findCount == 0) {
					needCheck = true;
					Collect bean = new Collect();
					bean.setTitle("");
					bean.setInfo("");
					bean.setImg_url(null);
					newValues.add(bean);
				}else{
					needCheck = false;
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Notify the filter operation finished
			collects = (LinkedList<Collect>) results.values;
			notifyDataSetChanged();
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {

			// Returns the item's title, or "null" when it has none.
			return new StringBuilder(String.valueOf(((Collect) resultValue).getTitle())).toString();
		}

	}
}
