/*
 * Settings screen for the auto-clear option, with four rows mapped to the values 0 to 3. The
 * stored value comes from SettingUtil and decides which checkbox starts checked. Tapping a row
 * stores its value both in SettingUtil and in the static C_SYSTEM_SETTING.AUTO_CLEAR_NEW_PARPER,
 * then unchecks the other three boxes.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.tools.SettingUtil;
import com.gartelor.news.view.NavigationButton;

/**
 * 自动清理新闻的设置
 */

public class AutoClear extends Activity implements View.OnClickListener {

	NavigationButton navigationBtn;
	CheckBox cb_never_del;
	CheckBox cb_del_10;
	CheckBox cb_del_30;
	CheckBox cb_del_50;
	RelativeLayout rl_never_del;
	RelativeLayout rl_del_10;
	RelativeLayout rl_del_30;
	RelativeLayout rl_del_50;
	/**
	 * Set true by every row click before use, so the other-box updates below always resolve to
	 * false.
	 */
	boolean beSelected = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_clear);
		initWidget();
	}
	
	@Override
	protected void onResume() {
		// Passes 4 to highlight this screen's entry in the bottom navigation.
		navigationBtn.hilightBottomBtn(4);
		super.onResume();
	}
	
	private void initWidget(){
		navigationBtn = new NavigationButton(this);
		rl_never_del = (RelativeLayout) findViewById(R.id.rl_never_del);
		rl_del_10 = (RelativeLayout) findViewById(R.id.rl_del_10);
		rl_del_30 = (RelativeLayout) findViewById(R.id.rl_del_30);
		rl_del_50 = (RelativeLayout) findViewById(R.id.rl_del_50);
		rl_never_del.setOnClickListener(this);
		rl_del_10.setOnClickListener(this);
		rl_del_30.setOnClickListener(this);
		rl_del_50.setOnClickListener(this);
		
		cb_never_del = (CheckBox) findViewById(R.id.cb_never_del);
		cb_del_10 = (CheckBox) findViewById(R.id.cb_del_10);
		cb_del_30 = (CheckBox) findViewById(R.id.cb_del_30);
		cb_del_50 = (CheckBox) findViewById(R.id.cb_del_50);
		// A stored value outside 0 to 3 leaves every box unchecked.
		int auto_clear = SettingUtil.getAutoClear(this);
		if(auto_clear == 0){
			cb_never_del.setChecked(true);
		}else if(auto_clear == 1){
			cb_del_10.setChecked(true);
		}else if(auto_clear == 2){
			cb_del_30.setChecked(true);
		}else if(auto_clear == 3){
			cb_del_50.setChecked(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Read fresh on each click, so a row whose value is already saved does nothing.
		int autoClearNum = SettingUtil.getAutoClear(this);
		switch(v.getId()){
		case R.id.rl_never_del:
			if(autoClearNum != 0){
				beSelected = true;
				// The row's box is toggled; the value is saved only if the toggle leaves it
				// checked.
				cb_never_del.setChecked(!cb_never_del.isChecked());
				if(cb_never_del.isChecked()){
					C_SYSTEM_SETTING.AUTO_CLEAR_NEW_PARPER = 0;
					SettingUtil.saveAutoClear(this, C_SYSTEM_SETTING.AUTO_CLEAR_NEW_PARPER);
				}
				
				// With beSelected true these all become unchecked, leaving at most one box
				// checked.
				cb_del_10.setChecked(!beSelected);
				cb_del_30.setChecked(!beSelected);
				cb_del_50.setChecked(beSelected ? false : true);
			}
			break;
		case R.id.rl_del_10:
			// Same pattern as the first row, for the value 1; the next two cases use 2 and 3.
			if(1 != autoClearNum){
				beSelected = true;
				cb_del_10.setChecked(!cb_del_10.isChecked());
				if(cb_del_10.isChecked()){
					C_SYSTEM_SETTING.AUTO_CLEAR_NEW_PARPER = 1;
					SettingUtil.saveAutoClear(this, C_SYSTEM_SETTING.AUTO_CLEAR_NEW_PARPER);
				}
				
				cb_never_del.setChecked(!beSelected);
				cb_del_30.setChecked(!beSelected);
				cb_del_50.setChecked(beSelected ? false : true);
			}
			break;
		case R.id.rl_del_30:
			if(2 != autoClearNum){
				beSelected = true;
				cb_del_30.setChecked(!cb_del_30.isChecked());
				if(cb_del_30.isChecked()){
					C_SYSTEM_SETTING.AUTO_CLEAR_NEW_PARPER = 2;
					SettingUtil.saveAutoClear(this, C_SYSTEM_SETTING.AUTO_CLEAR_NEW_PARPER);
				}
				
				cb_never_del.setChecked(!beSelected);
				cb_del_10.setChecked(!beSelected);
				cb_del_50.setChecked(beSelected ? false : true);
			}
			break;
		case R.id.rl_del_50:
			if(3 != autoClearNum){
				beSelected = true;
				cb_del_50.setChecked(!cb_del_50.isChecked());
				if(cb_del_50.isChecked()){
					C_SYSTEM_SETTING.AUTO_CLEAR_NEW_PARPER = 3;
					SettingUtil.saveAutoClear(this, C_SYSTEM_SETTING.AUTO_CLEAR_NEW_PARPER);
				}
				
				cb_never_del.setChecked(!beSelected);
				cb_del_10.setChecked(!beSelected);
				cb_del_30.setChecked(beSelected ? false : true);
			}
			break;
		}
	}
	
}
