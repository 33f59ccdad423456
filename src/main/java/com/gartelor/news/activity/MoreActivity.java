/*
 * "More" tab screen: it parses the backed-up more-page XML into MoreData and shows its recommend
 * list in a horizontally offset Gallery and its fine list in a ListView. The bottom navigation
 * highlights button 4 on creation and on each resume, and the settings row opens the Setting
 * screen. Back never finishes this screen directly: it returns to Main or to Info, depending on
 * NewsEnergyApplication.mIsDisplayMain.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gartelor.news.adapter.MoreFineAdapter;
import com.gartelor.news.adapter.MoreRecommendAdapter;
import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.MoreData;
import com.gartelor.news.net.AsyncDownLoadXml;
import com.gartelor.news.parser.MoreParser;
import com.gartelor.news.tools.XmlSdBackup;
import com.gartelor.news.view.NavigationButton;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Registered as the click listener of the settings row only, so onClick sees no other view ids.
 */
public class MoreActivity extends Activity implements android.view.View.OnClickListener{
	
	LinearLayout ll_appstore;
	LinearLayout ll_weibo;
	LinearLayout ll_use_tip;
	LinearLayout ll_person_interview;
	LinearLayout ll_version_info;
	LinearLayout ll_seting;
	
	Gallery gallery;
	ImageView imageView;
	ListView listview;
	
	//底部导航按钮
	NavigationButton navigationBtn;
	
	AnimationDrawable animation;
	
	AsyncDownLoadXml asyncDownLoad=null;

	MoreData moreData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more);
		
		initWidget();
		
		// No backup file leaves moreData null, and setData then binds no adapters.
		String filePathString=XmlSdBackup.getBackUpFile(C_SYSTEM_SETTING.MORE_FILE);
		if(filePathString !=null){
			try {
				InputStream is =new FileInputStream(filePathString);
				moreData=MoreParser.XMLParser(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setData();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//高亮底部导航按钮
		navigationBtn.hilightBottomBtn(4);
	}
	
	
	
	/**
	 * 设置xml中读取的值
	 */
	private void setData(){
		// Nothing to show without a readable backed-up more XML.
		if(moreData==null){
			return;
		}
		
		// The gallery and list draw from two separate lists in the same parsed MoreData.
		gallery.setAdapter(new MoreRecommendAdapter(this, moreData.getRecommendlist()));
		
		//去除Gallery两边的阴影
		gallery.setHorizontalFadingEdgeEnabled(false);
		
		listview.setAdapter(new MoreFineAdapter(this, moreData.getFinelist()));
	}
	
	/**
	 * 初始化控件属性
	 */
	private void initWidget(){
		navigationBtn=new NavigationButton(this);
	
	
		
		// Of the layout's rows, only the settings row is looked up and given a click listener
		// here.
		ll_seting=(LinearLayout) findViewById(R.id.seting);
		ll_seting.setOnClickListener(this);
		
		//让当前按钮被选中
		navigationBtn.hilightBottomBtn(4);
		
		gallery=(Gallery) findViewById(R.id.gallery);
		

		// The real screen width is needed because the gallery's left offset is a fraction of it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//Gallery左边距设为屏幕宽度的负0.65倍
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)gallery.getLayoutParams();
		// The left margin is set to minus 0.65 times the screen width; for example, 720 pixels
		// wide gives a margin of -468, shifting the gallery left off the screen edge. Top, right
		// and bottom margins keep their current values.
		mlp.setMargins(-(int)(dm.widthPixels*0.65), mlp.topMargin, mlp.rightMargin,mlp.bottomMargin);

		listview=(ListView) findViewById(R.id.listview);
	}
	
	/**
	 * Gives a 50 millisecond vibration via the system vibrator service.
	 */
	public void vibrator(){
		Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(50);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;

		
		// Only R.id.seting yields an Intent; any other id leaves intent null, and nothing is
		// started.
		switch(v.getId()){
		
		case R.id.seting:
			intent=new Intent(MoreActivity.this,Setting.class);
			break;
		}
		
		if(intent!=null){
			startActivity(intent);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value=false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// mIsDisplayMain decides which screen Back returns to: Main, or Info when it is false.
			if(NewsEnergyApplication.mIsDisplayMain){
				Intent intent = new Intent(MoreActivity.this,Main.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing Main forward, removing the
				// activities above it, instead of stacking a new instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else{
				Intent intent = new Intent(MoreActivity.this,Info.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Passes getdata as the string "0" to Info, where only CLEAR_TOP is set.
				intent.putExtra("getdata", "0");
				startActivity(intent);
			}
			value=true;
		}else{
			value=super.onKeyDown(keyCode, event);
		}
		
		
		return value;
	}

}
