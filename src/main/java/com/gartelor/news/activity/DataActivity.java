/*
 * Lists data entries read from a locally backed-up XML file. XmlSdBackup resolves the file's path,
 * DataParser turns the file into Data objects, and a DataAdapter binds them to the list. An icon
 * opens DataGallery, and bottom button 3 is highlighted on both create and resume.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gartelor.news.adapter.DataAdapter;
import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.Data;
import com.gartelor.news.parser.DataParser;
import com.gartelor.news.tools.XmlSdBackup;
import com.gartelor.news.view.NavigationButton;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/*
 * 资料界面
 * 
 */
public class DataActivity extends Activity {
		
	ListView listView;
	List<Data> dataList;
	
	ImageView iv_my_info;
	
	NavigationButton navigationBtn;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data);
		
		// The list uses the id gridview, and its dividers are hidden by setting their height to
		// zero.
		listView = (ListView) findViewById(R.id.gridview);
		listView.setDividerHeight(0);
		
		navigationBtn = new NavigationButton(DataActivity.this);
		navigationBtn.hilightBottomBtn(3);
		
		iv_my_info = (ImageView)findViewById(R.id.iv_my_info);
		iv_my_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(DataActivity.this, DataGallery.class);
				// If DataGallery is already in the task, the activities above it are cleared.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
		
		String filePathString = XmlSdBackup.getBackUpFile(C_SYSTEM_SETTING.DATA_FILE);
		// When there is no path, or reading throws an IOException, no adapter is set and the list
		// stays empty.
		if(filePathString != null){
			try {
			
				InputStream is = new FileInputStream(filePathString);
				dataList = DataParser.XMLParser(is);
				is.close();
				
				listView.setAdapter(new DataAdapter(this, dataList));
				
				System.out.println("dataList size" + dataList.size() );
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		navigationBtn.hilightBottomBtn(3);
	}
}
