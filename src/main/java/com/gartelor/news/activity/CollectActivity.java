/*
 * Shows the user's saved articles as a list that can be searched and edited. Records come from DB
 * once, in initWidget, into collects. creatCollectFilterList copies the matching ones into
 * filterCollects, and CollectAdapter reads that list directly. The static isEdit flag switches
 * rows between two modes: in open mode a tap launches NewsContent, and in delete mode a delete
 * icon removes the record from the database, from both lists and from the article's saved XML
 * file. onCreate must run initWidget before onResume builds the filter and refreshes the adapter.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelor.news.data.Collect;
import com.gartelor.news.data.InfoContent;
import com.gartelor.news.db.DB;
import com.gartelor.news.parser.InfoContentParser;
import com.gartelor.news.tools.FileUtil;
import com.gartelor.news.tools.XmlSdBackup;
import com.gartelor.news.view.NavigationButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class CollectActivity extends Activity {
	/*
	 * 收藏界面
	 */
	NavigationButton navigationBtn;
	ListView listview;
	EditText search_edit;
	ImageView iv_edit;

	/**
	 * collects keeps every record loaded from the database. filterCollects is the subset on
	 * screen; it is cleared and refilled in place, so the adapter always reads the same list
	 * object.
	 */
	LinkedList<Collect> collects = null;
	LinkedList<Collect> filterCollects = null;

	CollectAdapter collectAdapter;
	/**
	 * Static, so the adapter's rows and the edit icon share one flag. It is reset in onStop and
	 * when the last record is deleted.
	 */
	public static boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);

		initWidget();

	}

	/**
	 * Holds the last search text so that onResume applies the same filter again when the screen
	 * returns.
	 */
	String searchText = null;

	@Override
	protected void onResume() {
		super.onResume();
		navigationBtn.hilightBottomBtn(2);

		// 更新列表
		if (collects != null) {
			// collects is not reloaded here. The toast reflects what initWidget loaded, minus any
			// deletions since then.
			if (collects.size() == 0) {
				Toast.makeText(this, "你还未收藏过文章", Toast.LENGTH_LONG).show();
			}
		}
		creatCollectFilterList(searchText);
		collectAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds filterCollects from collects. A record is kept if its title contains the text, or
	 * else if its info contains it, so no record is added twice. Matching is a case-sensitive
	 * substring test. For example, "rain" keeps title "Heavy rain" and also title "Sports" with
	 * info "rain delays". Null or empty text keeps every record.
	 */
	private void creatCollectFilterList(String text) {
		if (filterCollects != null)
			filterCollects.clear();
		if (text != null && !text.equalsIgnoreCase("")) {
			int colLength = 0;
			if (collects != null) {
				colLength = collects.size();
			}
			for (int i = 0; i < colLength; i++) {
				String title = collects.get(i).getTitle();
				if (title.indexOf(text) != -1) {
					filterCollects.add(collects.get(i));
					Log.v("CollectLog", "title=" + title);
				} else {
					String info = collects.get(i).getInfo();
					if (info != null && info.indexOf(text) != -1) {
						filterCollects.add(collects.get(i));
						Log.v("CollectLog", "info=" + info);
					}
				}
			}
		} else {
			filterCollects.addAll(collects);
		}
	}

	private void initWidget() {

		navigationBtn = new NavigationButton(CollectActivity.this);
		listview = (ListView) findViewById(R.id.collect_listview);
		search_edit = (EditText) findViewById(R.id.search_edit);

		// 文本框内容变更监听
		search_edit.addTextChangedListener(mTextWatcher);

		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles delete mode and redraws all rows, so each delete icon is shown or
				// hidden.
				isEdit = !isEdit;
				collectAdapter.notifyDataSetChanged();
			}
		});

		collects = DB.getInstance(CollectActivity.this).fetchAll();
		// filterCollects starts empty and is first filled by onResume.
		filterCollects = new LinkedList<Collect>();

		collectAdapter = new CollectAdapter(CollectActivity.this);
		listview.setAdapter(collectAdapter);

	}

	/**
	 * Reads the outer lists directly, so every change to filterCollects must be followed by
	 * notifyDataSetChanged for the rows to match.
	 */
	public class CollectAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Pattern pattern;
		private CollectActivity cxt;
		private boolean needCheck;

		public CollectAdapter(CollectActivity cxt) {
			super();
			inflater = (LayoutInflater) cxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.cxt = cxt;

		}
		
		public List<Collect> getCollect(){
			return filterCollects;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (filterCollects != null)
				size = filterCollects.size();
			return size;
		}

		@Override
		public Object getItem(int position) {
			return filterCollects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Each item's id is its row position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Because views are recycled, the listeners are
			// set again on every call so they point at the current row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.collect_item, null);
				ViewHodler viewhodle = new ViewHodler();
				viewhodle.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewhodle.tv_info = (TextView) convertView
						.findViewById(R.id.tv_info);
				viewhodle.iv_del = (ImageView) convertView
						.findViewById(R.id.iv_del);
				convertView.setTag(viewhodle);
			}

			RelativeLayout rl_collect_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_collect_item);

			// The holder set when the row was first inflated is reused, which avoids repeated
			// findViewById lookups for the three row views.
			ViewHodler viewhodle = (ViewHodler) convertView.getTag();

			Collect collect = filterCollects.get(position);

			if (isEdit) {
				viewhodle.iv_del.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space in the layout, so row text does not shift when
				// edit mode is toggled.
				viewhodle.iv_del.setVisibility(View.INVISIBLE);
			}

			viewhodle.iv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener keeps the position it had when the row was bound. The list may
					// have shrunk since then, so the position is checked before it is used.
					if (position < filterCollects.size()) {
						Collect col = filterCollects.get(position);

						DB.getInstance(cxt).delCollect(col);

						// When no records remain in the database, edit mode is switched off so
						// later rows come back in open mode.
						int count = DB.getInstance(cxt).countCollect();
						if (count == 0) {
							isEdit = false;
						}
						// The same object is removed from both lists, which keeps the full list
						// and the filtered list in step.
						collects.remove(col);
						filterCollects.remove(col);
						CollectAdapter.this.notifyDataSetChanged();
						
						// The saved file is named after the content id; for example, id 57 gives
						// "57.xml". A null path is skipped.
						int id = col.getContent_id();

						// 同时删除本地保存的收藏文件
						String filePath = XmlSdBackup
								.getCollectFile(id + ".xml");
						if (filePath != null) {
							FileUtil.File_del(filePath);
						}
					}
				}
			});

			String title = collect.getTitle().trim();

			convertView.setClickable(true);

			viewhodle.tv_title.setText(title);
			Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
			viewhodle.tv_title.setTypeface(typeface);
			TextPaint tp = viewhodle.tv_title.getPaint();
			// Fake bold on the paint is applied on top of the bold typeface.
			tp.setFakeBoldText(true);

			String info = collect.getInfo();

			// When the record has no info, the summary comes from the saved article file through
			// getTitle.
			if (info == null || info.equals("")) {
				int id = collect.getContent_id();
				info = getTitle(id + "");
			}
			// Guards the trim below, because getTitle can return null.
			if (info == null) {
				info = "";
			}

			viewhodle.tv_info.setText(info.trim());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing while delete mode is on.
					if (!isEdit) {
						Integer cotentId = filterCollects.get(position).getContent_id();

						String fileName = XmlSdBackup.getCollectFile(cotentId
								+ ".xml");
						if (fileName != null) {

							// The article is handed to NewsContent through its static fields, and
							// only "reforward" goes as an intent extra. Content id 57 sets
							// cotentId "57" and fileName "57.xml".
							Intent it = new Intent(cxt, NewsContent.class);
							it.putExtra("reforward","collectactivity");
							isEdit = false;
							NewsContent.cotentId = String.valueOf(cotentId);
							NewsContent.fileName = cotentId + ".xml";
							NewsContent.canshu = "collect";
							cxt.startActivity(it);
							v.setFocusable(false);
						} else {
							// A null path means the saved file cannot be found, so a dialog
							// reports this instead of opening the article.
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									CollectActivity.this);
							dialog.setMessage("收藏的文件已被删除！");
							dialog.setTitle("提示");
							dialog.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							dialog.create().show();
						}
					}
				}
			});

			convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						Log.i("aaa", "convertView Focus ");
					else
						Log.i("aaa", "convertView no Focus  ");
				}
			});

			return convertView;
		}

		class ViewHodler {
			ImageView iv_del;
			TextView tv_title;
			TextView tv_info;
		}

		/**
		 * Despite its name, returns the text of the first entry in the info type list parsed from
		 * the article's saved XML. It returns null when there is no file path or when the file
		 * cannot be opened. The stream is closed in finally on every path.
		 */
		public String getTitle(String id) {
			String infoString;
			String info = null;
			FileInputStream instream = null;
			try {
				infoString = XmlSdBackup.getCollectFile(id + ".xml");
				if (infoString == null) {
					return null;
				}
				File file = new File(infoString);
				instream = new FileInputStream(file);

				InfoContent infoContent = InfoContentParser.XMLParser(instream);

				info = infoContent.getInfoTypeList().get(0).getText();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return info;
		}

	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Stores the text so that onResume can apply the same filter again.
			searchText = search_edit.getText().toString();
			creatCollectFilterList(s.toString());
			collectAdapter.notifyDataSetChanged();
		}

	};

	@Override
	protected void onStop() {
		// Leaving the screen always ends delete mode, so the next visit starts in open mode.
		isEdit = false;
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to Main or to Info, depending on NewsEnergyApplication.mIsDisplayMain.
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of that screen and clears the
		// activities above it. Returning true stops the default back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (NewsEnergyApplication.mIsDisplayMain) {
				Intent it = new Intent(CollectActivity.this, Main.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
			} else {
				Intent it = new Intent(CollectActivity.this, Info.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				it.putExtra("getdata", "0");
				startActivity(it);

			}
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}
}
