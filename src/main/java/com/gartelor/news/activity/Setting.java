/*
 * Settings screen where each row either starts another screen or toggles a stored flag. The
 * auto-clear checkbox is loaded from SettingUtil and written back on every change. onResume
 * rereads the saved font size so the label is current after returning from the font size screen.
 * The Sina row opens sign-in when no API object exists, and otherwise asks for confirmation before
 * signing out.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.tools.SettingUtil;
import com.gartelor.news.view.NavigationButton;

/**
 * 设置：字体大小、自动清理报刊、启动时清理的开关和新浪微博账号。
 */
public class Setting extends Activity implements View.OnClickListener {

	NavigationButton navigationBtn;
	TextView font_size;
	CheckBox bt_start_auto_clear_newspapers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		navigationBtn = new NavigationButton(this);
		font_size = (TextView) findViewById(R.id.font_size);
		findViewById(R.id.rl_font_size_set).setOnClickListener(this);
		findViewById(R.id.rl_auto_clear_newspapers).setOnClickListener(this);
		findViewById(R.id.bt_sina).setOnClickListener(this);
		bt_start_auto_clear_newspapers = (CheckBox) findViewById(R.id.bt_start_auto_clear_newspapers);
		// The saved state is applied before the listener is attached, so loading it does not write
		// it back.
		bt_start_auto_clear_newspapers.setChecked(SettingUtil.getStartAutoClear(this));
		bt_start_auto_clear_newspapers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingUtil.saveStartAutoClear(Setting.this, isChecked);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		navigationBtn.hilightBottomBtn(4);
		// The value is read here rather than in onCreate because the font size screen changes it
		// while this screen is paused.
		int size = SettingUtil.getFontSize(this);
		// Only exact matches map to small or large; any other stored value shows as middle.
		if (size == C_SYSTEM_SETTING.FONT_LITTLE_SIZE) {
			font_size.setText("小");
		} else if (size == C_SYSTEM_SETTING.FONT_BIG_SIZE) {
			font_size.setText("大");
		} else {
			font_size.setText("中");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_font_size_set:
			startActivity(new Intent(this, SetFontSize.class));
			break;
		case R.id.rl_auto_clear_newspapers:
			startActivity(new Intent(this, AutoClear.class));
			break;
		case R.id.bt_sina:
			// Signing out happens only on OK, and Cancel just closes the dialog.
			if (NewsEnergyApplication.mApi == null) {
				startActivity(new Intent(this, SinaWeiboOauth.class));
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.sina_prompt);
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SettingUtil.loginOutSinaAct(Setting.this);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			break;
		default:
			break;
		}
	}
}
