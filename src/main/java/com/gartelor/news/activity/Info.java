/*
 * Shows a tabbed news list: the category tabs come from a cached main file, and the selected tab's
 * article list comes from a cached per-tab XML file that is refreshed from the network. onCreate
 * loads the main data, then the list for the requested tab, then builds the tabs and the list. A
 * tab tap downloads that tab's first page, re-parses it from the backup file and rebuilds the
 * adapter, falling back to the cached copy when the download fails. The fields maindata, infoList,
 * page and mAdapter are shared by these callbacks, so the last completed download decides what the
 * list shows. Article bodies are prefetched into an XML cache and opened through NewsContent's
 * static fields.
 */
package com.gartelor.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelor.news.adapter.InfoAdapter;
import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.Content;
import com.gartelor.news.data.InfoList;
import com.gartelor.news.data.MainData;
import com.gartelor.news.data.NewScategory;
import com.gartelor.news.net.AsyncDownLoadXml;
import com.gartelor.news.parser.InfoListParser;
import com.gartelor.news.parser.MainParser;
import com.gartelor.news.service.App_service;
import com.gartelor.news.tools.NetUtil;
import com.gartelor.news.tools.Util;
import com.gartelor.news.tools.XmlSdBackup;
import com.gartelor.news.view.NavigationButton;

import org.apache.http.HttpStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.List;

public class Info extends Activity implements View.OnClickListener{
	private HorizontalScrollView tab_ScrollView;
	private MainData maindata;
	private int i = 0;
	private ImageView larrow,rarrow;
	LinearLayout.LayoutParams tabParams;
	LinearLayout linerlayout;
	TextView[] top_header_bt;
	NavigationButton navigationBtn;
	private ListView mListView;		
	private int lastItem;
	private int visibleItemCount;
	private int scrollState;
	private Button cat_button;
	private InfoAdapter mAdapter;		
	private LinearLayout footerProgressBarLayout;
	private InfoList infoList;
	private View view;
	/**
	 * page is the 1-based page of the current tab's list that was last appended; it is reset to 1
	 * whenever a tab's list is reloaded.
	 */
	private int page = 1,count = 10000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        System.gc();
        setContentView(R.layout.info);   
        navigationBtn = new NavigationButton(this);  
        navigationBtn.hilightBottomBtn(0);
        linerlayout = (LinearLayout) this.findViewById(R.id.tab_layout);        
    	larrow = (ImageView) findViewById(R.id.larrow);
    	rarrow = (ImageView) findViewById(R.id.rarrow);
    	tab_ScrollView = (HorizontalScrollView) findViewById(R.id.tab_ScrollView);    
        mListView	= (ListView)findViewById(R.id.info_list);
        Bundle pramBundle = this.getIntent().getExtras();
        // The extra must be a decimal string naming the tab index; Integer.parseInt throws on
        // anything else.
        int getdata = Integer.parseInt(pramBundle.getString("getdata"));
        // The order matters: getHeadle fills maindata, which displayTab and the download URLs
        // need, and getData fills infoList, which getInfo needs.
        getHeadle();
        getData(getdata);
        // Without the cached main file (or a readable list for the tab, e.g. on first launch) there
        // is nothing to show yet; a tap on a tab loads its list.
        if (maindata != null) {
        	displayTab(getdata);
        	if (infoList != null && infoList.getMore() != null && infoList.getContentList() != null) {
        		getInfo(getdata);
        	}
        }
    	larrow.setOnClickListener(this);
    	rarrow.setOnClickListener(this);
    	// When the main screen is not showing, this activity is the entry point, so it initialises
    	// what Main would and starts the service unless it is already running.
    	if(!NewsEnergyApplication.mIsDisplayMain) {
    		Main.InitBaokanManager(this);
    		NewsEnergyApplication.exitApp = false;
    		if (App_service.isrun==false) {
    			Log.v("newsapp", "main start service");
				Intent it = new Intent(this,App_service.class);			
				startService(it);	
			}
    	}
    }
    @Override
	protected void onResume() {
    	super.onResume();
    	navigationBtn.hilightBottomBtn(0);
		// The adapter exists only after getInfo has run; it is refreshed here so rows reflect
		// changes made while another screen was in front.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
    
    private void displayTab(int selectedIndex)
    {
    	// The tab strip is rebuilt from scratch on every call, so it can be called again after
    	// each tab change.
    	linerlayout.removeAllViews();
        Resources res = getResources();        
        int w = res.getInteger(R.integer.sub_tab_w);        
        int h = res.getInteger(R.integer.sub_tab_h);  
        
        top_header_bt = new TextView[maindata.getScategoryList().size()]; 
    	tabParams = new LinearLayout.LayoutParams(w, h);
        tabParams.topMargin = 10;       
       
        // The shared field i is the loop counter here. A selectedIndex outside the category range
        // leaves every tab unhighlighted.
        for(i=0;i<top_header_bt.length;i++){  
            top_header_bt[i]	=	new TextView(this);  	               
            linerlayout.addView(top_header_bt[i]);
            top_header_bt[i].setText(maindata.getScategoryList().get(i).getTitle());
            top_header_bt[i].setLayoutParams(	tabParams);
            top_header_bt[i].setGravity(android.view.Gravity.CENTER);	                 
            top_header_bt[i].setOnClickListener(new TextViewOnClick(i,maindata.getScategoryList().get(i)));	
            if(i==selectedIndex)
            {            	
            	top_header_bt[i].setOnClickListener(new TextViewOnClick(i,maindata.getScategoryList().get(i)));
            	top_header_bt[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.xuzhong_bg));
            	top_header_bt[i].setTextColor(Color.BLACK);
            }
            else
            {
            	top_header_bt[i].setBackgroundDrawable(null);
            	top_header_bt[i].setTextColor(Color.WHITE);
            }            
        }		        
    }
	/**
	 * Each tab gets its own listener holding its index, which selects the category id in the URL
	 * and the backup file name info<i>.xml.
	 */
	public class TextViewOnClick implements   android.view.View.OnClickListener{	
		int i;
		NewScategory newScategory;
		public TextViewOnClick(int i,NewScategory newScategory){		
			this.i = i;
			this.newScategory = newScategory;
		}
		
		public void onClick(View v) {
			// Only the iteration where tabIndex equals i does any work, so a tap starts exactly
			// one download.
			for (int tabIndex = 0; tabIndex < top_header_bt.length; tabIndex++) {	
				if (tabIndex==i) {
			        try {
			        	AsyncDownLoadXml asyncDown = new AsyncDownLoadXml();
			        	NetUtil.CreatNetWaiting(Info.this, asyncDown);
						String path="http://news.example/api/informationlist.php?page_id=1&catid="+maindata.getScategoryList().get(i).getId();
						asyncDown.execute(path,"info"+i+".xml");
						asyncDown.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen() {
							
							public void AsynDownloadResult(int result) {
								NetUtil.destroyNetWaiting();														
								if(result==HttpStatus.SC_OK){
									try {
										// The list is reloaded from page 1, so "more" taps on the
										// new tab continue from page 2.
										page = 1;
										String fileName = XmlSdBackup.getBackUpFile("info"+TextViewOnClick.this.i+".xml");
										File file = new File(fileName);
										FileInputStream instream = new FileInputStream(file);
										infoList = InfoListParser.XMLParser(instream);
										getContent();
										getInfo(TextViewOnClick.this.i);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else {
									NetUtil.destroyNetWaiting();		
									// fall back to the cached list for this tab
									String filePathString = XmlSdBackup.getBackUpFile("info"+TextViewOnClick.this.i+".xml");
									if (filePathString !=null) {
										Util.displayToast(getApplicationContext(), "网络下载失败！加载缓存文件！");
										try{
											String fileName = XmlSdBackup.getBackUpFile("info"+TextViewOnClick.this.i+".xml");
											File file = new File(fileName);
											FileInputStream instream = new FileInputStream(file);
											infoList = InfoListParser.XMLParser(instream);
											page = 1;
											getInfo(TextViewOnClick.this.i);
										} catch (Exception e) {
											e.printStackTrace();
											Util.showNetErrDialog(Info.this);
										}
									}else{
										Util.showNetErrDialog(Info.this);
									}
								}
							}
						});
						// The highlight moves to the tapped tab at once, before the download
						// finishes.
						displayTab(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
     }
	
	public void onClick(View v) {
	    switch(v.getId()) {
	    	case R.id.larrow:
	    		// Each arrow scrolls the tab strip by 130 pixels; HorizontalScrollView keeps the
	    		// target within its scroll range.
	    		tab_ScrollView.smoothScrollTo(tab_ScrollView.getScrollX()-130, 0);				
	    		break;
	    	case R.id.rarrow:
	    		tab_ScrollView.smoothScrollTo(tab_ScrollView.getScrollX()+130, 0);
	    		break;
	    }
	}
    
	/**
	 * Loads the cached list for tab <tabIndex> and prefetches its articles; on any error infoList
	 * keeps its previous value.
	 */
	public void getData(int tabIndex) {
		
		FileInputStream instream;
		try{
			String fileName = XmlSdBackup.getBackUpFile("info"+tabIndex+".xml");
			File file = new File(fileName);
			instream = new FileInputStream(file);
			infoList = InfoListParser.XMLParser(instream);
			instream.close();
			// Prefetching runs only after a successful parse; a failure skips it and leaves
			// infoList unchanged.
			getContent();
			}catch (Exception ex) {        
				ex.printStackTrace();    
			}
	}
	
	public void getHeadle() {
		
		FileInputStream instream;		
		try {
			// If this file is missing or unreadable, maindata stays null and onCreate skips
			// building the tabs and the list.
			String fileName = XmlSdBackup.getBackUpFile(C_SYSTEM_SETTING.MAIN_FILE);
			instream = new FileInputStream(fileName);
			maindata = MainParser.XMLParser(instream);
			instream.close();
			Log.i("aaa", "aaa");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tab index i is captured by the click handler, so later page loads and article opens use
	 * this tab's category even if the field i changes.
	 */
	public void getInfo(final int i) {
		mAdapter = new InfoAdapter(infoList.getContentList(),this,infoList.getMore().getValue());	
		mListView.setAdapter(mAdapter);		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// id -1 is the "more" row: load the next page
				if(id==-1){
					// page is raised before the request and lowered again on failure, so a failed
					// tap retries the same page: from 1 it goes to 2, and on failure it goes back
					// to 1.
					page++;
					AsyncDownLoadXml asyncDown = new AsyncDownLoadXml();
					NetUtil.CreatNetWaiting(Info.this, asyncDown);
			        String path="http://news.example/api/informationlist.php?page_id="+page+"&catid="+maindata.getScategoryList().get(i).getId();
			        // Extra pages go to a shared temp.xml rather than the tab's backup file, so
			        // the cached list for the tab keeps only page 1.
			        asyncDown.execute(path,"temp.xml");
			        asyncDown.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen() {
						
						public void AsynDownloadResult(int result) {
							NetUtil.destroyNetWaiting();														
							if(result==HttpStatus.SC_OK){
								try {
									String fileName = XmlSdBackup.getBackUpFile("temp.xml");
									File file = new File(fileName);
									FileInputStream instream = new FileInputStream(file);
									infoList = InfoListParser.XMLParser(instream);
									getContent();
									// New rows are appended to the existing adapter, and the new
									// "more" value decides whether another "more" row is offered.
									mAdapter.addNewData(infoList.getContentList(),infoList.getMore().getValue());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else {
								page--;
								Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
							}
						}
					});
				}else{
					String cotentId = mAdapter.getID(position);
					// The id becomes a file name in the cache directory, so ids containing path
					// parts are ignored.
					if(!isPlainFileName(cotentId+".xml")){
						return;
					}
					String path = Environment.getExternalStorageDirectory()+C_SYSTEM_SETTING.DIR_XML_CACHE;
					File f = new File(path);
					// An article counts as cached when the cache directory holds <id>.xml.
					String[] cachedFiles=f.list(new FilenameFilter() {						
						public boolean accept(File dir, String filename) {								
							return filename.equals(cotentId+".xml");
						}
					});
					// File.list returns null when the cache directory is missing or unreadable;
					// then the tap does nothing.
					if(cachedFiles!=null){
						if(cachedFiles.length==0){
							// An uncached article can only be shown by downloading it, so it is
							// fetched with caching on and opened only on HTTP 200.
							if(checkNetWorkInfo()){
								String conPath="http://news.example/api/information.php?id="+cotentId;
								AsyncDownLoadXml asyncDown = new AsyncDownLoadXml();
								NetUtil.CreatNetWaiting(Info.this, asyncDown);
								asyncDown.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen() {
									
									public void AsynDownloadResult(int result) {
										NetUtil.destroyNetWaiting();
										if(result==HttpStatus.SC_OK)
											setData(i, cotentId);
									}
								});
								asyncDown.cacheXml = true;
								asyncDown.execute(conPath,cotentId+".xml");
							}else{
								Util.showNetErrDialog(Info.this);
							}
						}else if(cachedFiles.length!=0){
							// A cached article is opened either way; without a network the user is
							// told that the cached copy is shown.
							if(checkNetWorkInfo()){
								setData(i, cotentId);
							}else{
								Toast.makeText(getApplicationContext(), "网络异常，加载缓存文件", Toast.LENGTH_LONG).show();
								setData(i, cotentId);
							}
						}
					}				
				}
			}
		});
	}
	
	// prefetch every article of the list into the xml cache
	public void getContent() {
		// Each article gets its own download with no waiting dialog, so they run in the background
		// and fill the cache used by the item click handler. An empty list starts none.
		if(infoList.getContentList().size()!=0){
			List<Content> contents = infoList.getContentList();						
			for (Content content : contents) {
				String contentid=content.getId();
				// Callers append ".xml", so a null id becomes "null.xml" and still passes this
				// check.
				if(!isPlainFileName(contentid+".xml")){
					continue;
				}
				String conPath="http://news.example/api/information.php?id="+contentid;
				AsyncDownLoadXml asyncDown = new AsyncDownLoadXml();
				asyncDown.cacheXml = true;
				asyncDown.execute(conPath,contentid+".xml");
			}	
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When Main already exists it is brought back with CLEAR_TOP and SINGLE_TOP, reusing
			// that instance and closing activities above it. Otherwise this screen is the root and
			// back exits the app process. In both cases the key is consumed.
			if (NewsEnergyApplication.mIsDisplayMain) {
				Intent intent = new Intent(this, Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				return true;
			} else {
				Main.exitEnergyNewsProcess(this);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * File.getName returns only the last path segment, so any separator makes the names differ.
	 * For example "a/b.xml" yields "b.xml" and is rejected, while "12.xml" passes.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}
	private boolean checkNetWorkInfo() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo net = conn.getActiveNetworkInfo();
		if (net != null && net.isConnected())
			return true;
		return false;
	}
	
	/**
	 * NewsContent reads its input from static fields, so these must be set before startActivity.
	 * fileName is the tab index when it is within the category count and "0" otherwise. With 5
	 * categories, i=3 gives "3" and i=7 gives "0".
	 */
	public void setData(int i,String cotentId){
		if(i<maindata.getScategoryList().size()){
			Intent intent = new Intent(getApplicationContext(),NewsContent.class);
			NewsContent.cotentId = cotentId;
			NewsContent.fileName = new StringBuilder(String.valueOf(i)).toString();
			NewsContent.canshu="content";
			startActivity(intent);
		}else{
			Intent intent = new Intent(getApplicationContext(),NewsContent.class);
			NewsContent.cotentId = cotentId;
			NewsContent.fileName = "0";
			NewsContent.canshu="content";
			startActivity(intent);
		}
	}
}
