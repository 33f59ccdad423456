/*
 * Lets the user choose one of three font sizes, each shown as a clickable row with a checkbox. On
 * creation it reads the stored size through SettingUtil and checks the matching box. A row click
 * compares the row against the stored size, writes the new size to the static
 * C_SYSTEM_SETTING.FONT_SIZE, persists it, and unchecks the other two boxes.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.tools.SettingUtil;
import com.gartelor.news.view.NavigationButton;

public class SetFontSize extends Activity implements View.OnClickListener{
		//选择字体大小选项
		RelativeLayout rl_font_size_little;
		RelativeLayout rl_font_size_mid;
		RelativeLayout rl_font_size_big;
		//标示当前选中的字体大小
		CheckBox cb_font_size_little;
		CheckBox cb_font_size_mid;
		CheckBox cb_font_size_big;
		
		/**
		 * Set to true on every handled click before it is read, so each !beSelected call unchecks
		 * the other two boxes.
		 */
		boolean beSelected = false;
		NavigationButton navigationBtn;

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);   
			setContentView(R.layout.select_font_size);
			initWidget();
		}
		
		/**
		 * navigationBtn is created in initWidget during onCreate, which runs before onResume, so
		 * it is not null here.
		 */
		protected void onResume()
		{
			//设置底部按钮
			navigationBtn.hilightBottomBtn(4);
			super.onResume();
		}
		
		/**
		 * @comment 初始化底部导航按钮和字体参数
		 * */
		private void initWidget(){
			navigationBtn = new NavigationButton(this);
			//设置视图点击监听
			rl_font_size_little = (RelativeLayout)this.findViewById(R.id.rl_font_size_little);
			rl_font_size_mid = (RelativeLayout)this.findViewById(R.id.rl_font_size_mid);
			rl_font_size_big= (RelativeLayout)this.findViewById(R.id.rl_font_size_big);
			rl_font_size_little.setOnClickListener(this);
			rl_font_size_mid.setOnClickListener(this);
			rl_font_size_big.setOnClickListener(this);
			//标志被选。
			cb_font_size_little = (CheckBox)this.findViewById(R.id.cb_font_size_little);
			cb_font_size_mid = (CheckBox)this.findViewById(R.id.cb_font_size_mid);
			cb_font_size_big = (CheckBox)this.findViewById(R.id.cb_font_size_big);
			// If the stored value matches none of the three constants, no box starts checked.
			int font_size = SettingUtil.getFontSize(this);
			//根据当前字体设置选中状态
			if(font_size == C_SYSTEM_SETTING.FONT_LITTLE_SIZE)
				cb_font_size_little.setChecked(true);
			else if(font_size == C_SYSTEM_SETTING.FONT_MID_SIZE)
				cb_font_size_mid.setChecked(true);
			else if(font_size == C_SYSTEM_SETTING.FONT_BIG_SIZE)
				cb_font_size_big.setChecked(true);
		}

		public void onClick(View v) {
			//首先检测当前字体大小
			int fontsize = SettingUtil.getFontSize(this);
			switch (v.getId()) {
			case R.id.rl_font_size_little:
				//如果选择当前项，返回
				if (C_SYSTEM_SETTING.FONT_LITTLE_SIZE == fontsize) {
					return;
				}
				beSelected = true;
				// After the early return, this size is not the stored one, so the toggle normally
				// checks the box. The value is saved only if it ends up checked. Example: stored
				// MID, tap little, then little is checked, LITTLE is saved, and mid and big are
				// cleared.
				cb_font_size_little.setChecked(!cb_font_size_little.isChecked());
				if (cb_font_size_little.isChecked()) {
					C_SYSTEM_SETTING.FONT_SIZE = C_SYSTEM_SETTING.FONT_LITTLE_SIZE;
					SettingUtil.saveFontSize(this, C_SYSTEM_SETTING.FONT_SIZE);
				}
				cb_font_size_mid.setChecked(!beSelected);
				cb_font_size_big.setChecked(!beSelected);
				break;
			case R.id.rl_font_size_mid:
				// The same steps as the little row, for the mid size.
				if (C_SYSTEM_SETTING.FONT_MID_SIZE == fontsize) {
					return;
				}
				beSelected = true;
				cb_font_size_mid.setChecked(!cb_font_size_mid.isChecked());
				if (cb_font_size_mid.isChecked()) {
					C_SYSTEM_SETTING.FONT_SIZE = C_SYSTEM_SETTING.FONT_MID_SIZE;
					SettingUtil.saveFontSize(this,C_SYSTEM_SETTING.FONT_SIZE);
				}
				cb_font_size_little.setChecked(!beSelected);
				cb_font_size_big.setChecked(!beSelected);
				Log.i("aaa",
						"cb_font_size_little " + cb_font_size_little.isChecked());
				break;
			case R.id.rl_font_size_big:
				// The same steps again, for the big size.
				if (C_SYSTEM_SETTING.FONT_BIG_SIZE == fontsize) {
					return;
				}
				beSelected = true;
				cb_font_size_big.setChecked(!cb_font_size_big.isChecked());
				if (cb_font_size_big.isChecked()) {
					C_SYSTEM_SETTING.FONT_SIZE = C_SYSTEM_SETTING.FONT_BIG_SIZE;
					SettingUtil.saveFontSize(this,C_SYSTEM_SETTING.FONT_SIZE);
				}
				cb_font_size_mid.setChecked(!beSelected);
				cb_font_size_little.setChecked(!beSelected);
				Log.i("aaa",
						"cb_font_size_little " + cb_font_size_little.isChecked());
				break;
			default:
				break;
			}

		}

	}
