/*
 * Lists newspaper sections read from list.xml in the unzipped folder. Sections are grouped under
 * their names by a CategoryAdapter. getData parses the file into the static menus list and into
 * infoMap. onCreate turns each map entry into a category and also records its name in daohang, so
 * both share one order. Typing in the edit box filters the adapter. The "more" image opens a popup
 * listing the names, and picking one scrolls the main list to that section. Tapping a news row
 * opens NewsContent through its static fields.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelor.news.adapter.CategoryAdapter;
import com.gartelor.news.adapter.DaoHangAdapter;
import com.gartelor.news.adapter.TwoCategoryAdapter;
import com.gartelor.news.data.BaokanContentData;
import com.gartelor.news.data.InfoContent;
import com.gartelor.news.data.Menu;
import com.gartelor.news.parser.BaokanListParser;
import com.gartelor.news.tools.UnZip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BaoKanContent extends Activity implements View.OnClickListener {

	private ImageView daoHang;
	private ListView baokan_daohang;
	private EditText baokan_edit;
	private PopupWindow popupWindow;
	private List<InfoContent> infos = new ArrayList<InfoContent>();
	private HashSet<String> strList = new HashSet<String>();
	/**
	 * Static, so its value outlives this activity; getMenus hands it to other code.
	 */
	public static List<Menu> menus;
	/**
	 * Each map holds exactly one entry, section name to that section's contents, kept in file
	 * order.
	 */
	private List<Map<String, List<BaokanContentData>>> infoMap = new ArrayList<Map<String, List<BaokanContentData>>>();
	/**
	 * Filled in the same order as the adapter's categories, so a popup position matches a section
	 * name.
	 */
	private ArrayList<String> daohang = new ArrayList<String>();
	private boolean popShowing = false;
	/** 标示主导航栏滚动条控件 */
	ListView mListView;
	/** 主导航栏列表适配器 */
	private CategoryAdapter mCategoryAdapter = new CategoryAdapter(this) {

		// Always rejects any file.
		@Override
		public boolean accept(File pathname) {
			return false;
		}

		// Each section title is a fresh TextView inflated from category_adtaper; convertView is
		// not reused.
		@Override
		protected View getTitleView(String title, int index,
				View convertView, ViewGroup parent) {
			TextView tv = (TextView) BaoKanContent.this.getLayoutInflater().inflate(
					R.layout.category_adtaper, null);
			tv.setText(title);
			return tv;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baokancontent);

		// Must run before the loop below, which reads infoMap.
		getData();
		for (Map<String, List<BaokanContentData>> map : infoMap) {
			for (Map.Entry<String, List<BaokanContentData>> entry : map.entrySet()) {
				String name = entry.getKey();
				daohang.add(name);
				List<BaokanContentData> contents = entry.getValue();
				mCategoryAdapter.addCategory(name, new TwoCategoryAdapter(this,
						contents), contents);
			}
		}

		mListView = (ListView) findViewById(R.id.baokan_list1);
		mListView.setAdapter(mCategoryAdapter);
		// 添加监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An id of -1 asks the adapter to add more data at that position; 0 is ignored;
				// any other id is a news item id.
				if (id == -1) {

					mCategoryAdapter.oneAddNewData(position);

				} else if (id == 0 || id == -1) {
					// 不处理
				} else {
					Intent it = new Intent(getApplicationContext(),
							NewsContent.class);
					// NewsContent reads these statics, so they must be set before startActivity;
					// e.g. id 42 gives fileName "42.xml".
					NewsContent.cotentId = String.valueOf(id);
					NewsContent.fileName = (String.valueOf(id) + ".xml");
					NewsContent.canshu = "baokan";
					startActivity(it);
				}

			}
		});
		daoHang = (ImageView) findViewById(R.id.baokan_more);
		daoHang.setOnClickListener(this);
		baokan_edit = (EditText) findViewById(R.id.baokan_edit);
		baokan_edit.addTextChangedListener(textWatcher);
	}

	TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			// Filters again after every edit, using the whole current text.
			mCategoryAdapter.getFilter().filter(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	public void getData() {
		// Cleared first, so a repeated call does not duplicate sections.
		if (infoMap.size() != 0) {
			infoMap.clear();
		}
		String path = UnZip.getpath() + "/list.xml";
		File file = null;
		FileInputStream instream = null;
		try {
			file = new File(path);
			instream = new FileInputStream(file);
			menus = BaokanListParser.getData(instream);
			// Each Menu's second-level name becomes the key for its content list.
			for (int i = 0; i < menus.size(); i++) {
				Map<String, List<BaokanContentData>> map = new HashMap<String, List<BaokanContentData>>();
				map.put(menus.get(i).getTwoStr().getName(), menus.get(i)
						.getInfoContents());
				infoMap.add(map);
			}
		} catch (Exception e) {
			// Any failure, such as a missing list.xml or a parse error, shows a toast and leaves
			// infoMap holding whatever was added before the error.
			e.printStackTrace();
			Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
		} finally {
			// The stream is closed on both the success and the error paths.
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null until getData has parsed the file at least once.
	 */
	public static List<Menu> getMenus() {
		return menus;
	}

	private void dispDaoHangPopUpWindow() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.baokan_daohang, null, true);
		baokan_daohang = (ListView) menuView.findViewById(R.id.lv_baokan);
		baokan_daohang.setAdapter(new DaoHangAdapter(this, daohang));
		baokan_daohang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes daohang directly, because the popup adapter is built from that same
				// list.
				String index_content = daohang.get(position);
				// -1 means the name was not found, and the list is then left unscrolled.
				int index = mCategoryAdapter.getsearchIndex(index_content);
				Log.i("aaa", "index_content " + index_content);
				Log.i("aaa", "index : " + index);
				if (index != -1)
					mListView.setSelection(index);
				popShowing = false;
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 点击其他地方消失
		ColorDrawable color = new ColorDrawable(0x01000000);
		// A PopupWindow only closes on an outside touch or back press when it has a background, so
		// a nearly transparent one is set.
		popupWindow.setBackgroundDrawable(color);// 取得back事件
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		popupWindow.setAnimationStyle(R.style.popupstyle);
		
		// Anchored to the right edge of linear_layout; each tap on "more" builds a new popup and
		// adapter.
		popupWindow.showAtLocation((View) findViewById(R.id.linear_layout),
				Gravity.RIGHT, 0, 0);
		popupWindow.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baokan_more:
			dispDaoHangPopUpWindow();
			break;
		default:
			break;
		}

	}

}
