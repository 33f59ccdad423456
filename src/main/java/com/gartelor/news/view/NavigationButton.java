/*
 * Runs a five-tab bottom bar in the given activity: tapping a tab opens the matching screen,
 * highlights its icon and notifies an optional listener. The private index holds the selected tab
 * (0 to 4, or 255 for none), and tapping the tab that is already selected does nothing. Two tabs
 * first fetch XML through AsyncDownLoadXml while NetUtil shows a waiting indicator. They open
 * their screen when the download succeeds, or after a failure when XmlSdBackup finds a backup
 * file; otherwise a network error dialog appears. The first tab also parses the backed-up main
 * file to build its request URL.
 */
package com.gartelor.news.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartelor.news.activity.BaoKan;
import com.gartelor.news.activity.CollectActivity;
import com.gartelor.news.activity.DataGallery;
import com.gartelor.news.activity.Info;
import com.gartelor.news.activity.MoreActivity;
import com.gartelor.news.activity.NewsEnergyApplication;
import com.gartelor.news.activity.R;
import com.gartelor.news.config.C_SYSTEM_SETTING;
import com.gartelor.news.data.MainData;
import com.gartelor.news.net.AsyncDownLoadXml;
import com.gartelor.news.parser.MainParser;
import com.gartelor.news.tools.NetUtil;
import com.gartelor.news.tools.Util;
import com.gartelor.news.tools.XmlSdBackup;

import org.apache.http.HttpStatus;

import java.io.FileInputStream;

/**
 * Construct this only after the activity's layout with the five bottom ids is set, because the
 * constructor looks up those views at once and registers itself as their click listener.
 */
public class NavigationButton implements View.OnClickListener{
	
	public ImageView advertisement_title,advertisement_content;
	public LinearLayout bottom_layout;
	
	private MainData maindata;
	private AsyncDownLoadXml asyncDown;
	private AsyncDownLoadXml asyncDown1;
	
	/**
	 * 255 is the no-selection value that removeHilightBottomBtn also sets, so the first tap on any
	 * tab passes the already-selected check.
	 */
	private int index = 255;
	/**
	 * Slots 0 to 4 follow the tab order used by onClick and hilightBottomBtn.
	 */
	public ImageView[] bottom_menu = new ImageView[5];
	private int i = 0;
	private String t = "att";
	private bottomClickListen bottomClickListener;
	
	public static boolean isInitAction = true;
	public static boolean isInitInfo = true;
	private Activity activity;
	public NavigationButton(Activity activity){
		this.activity = activity;
		init();
	}

	private void init() {
		bottom_layout = (LinearLayout)activity.findViewById(R.id.bottom_button);
		
		bottom_menu[0]	= (ImageView)activity.findViewById(R.id.bottom_zixun);
		bottom_menu[1]	= (ImageView)activity.findViewById(R.id.bottom_baokan);
		bottom_menu[2]	= (ImageView)activity.findViewById(R.id.bottom_shoucang);
		bottom_menu[3]	= (ImageView)activity.findViewById(R.id.bottom_shuju);
		bottom_menu[4]	= (ImageView)activity.findViewById(R.id.bottom_gengduo);
		bottom_menu[0].setOnClickListener(this);
		bottom_menu[1].setOnClickListener(this);
		bottom_menu[2].setOnClickListener(this);
		bottom_menu[3].setOnClickListener(this);
		bottom_menu[4].setOnClickListener(this);
		
	}
	
	/**
	 * Each case either returns early or falls through to the highlight and the listener callback.
	 * It returns early when the tab is already selected or when the first tab's load fails, so the
	 * listener hears only about real changes. For the download tabs the highlight changes at once,
	 * before the download result arrives.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bottom_zixun:
			if(index!=0){
				// index is set before anything is loaded. If loading then fails, it is set back and
				// the error is shown, so the tab can be clicked again.
				int last = index;
				index = 0;
				try{
					// If the main file is absent, the path is null and the FileInputStream
					// constructor throws, which ends in the catch below.
					String fileName  = XmlSdBackup.getBackUpFile(C_SYSTEM_SETTING.MAIN_FILE);
					FileInputStream instream = new FileInputStream(fileName);
					// The parsed category list supplies the id for the request URL. Calling get(0)
					// on an empty list also throws into the catch.
					maindata = MainParser.XMLParser(instream);
					instream.close();
					index = 0;
					
					asyncDown =  new AsyncDownLoadXml();
					// The waiting indicator is attached to this task before execute runs, so it
					// stays visible while the download is in progress.
					NetUtil.CreatNetWaiting(activity,asyncDown);
					asyncDown.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen(){
						// Runs when the download finishes. On HTTP 200 it opens Info with getdata
						// set to "0", and adds CLEAR_TOP only when
						// NewsEnergyApplication.mIsDisplayMain is false.
						public void AsynDownloadResult(int NetState) {
							NetUtil.destroyNetWaiting();
							 if(NetState == HttpStatus.SC_OK){
								Intent intent = new Intent();
								intent.setClass(activity, Info.class);
								intent.putExtra("getdata", "0");
								if(!NewsEnergyApplication.mIsDisplayMain)  
					        	{  
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                 
					        	}  
								activity.startActivity(intent);
							}else{
								NetUtil.destroyNetWaiting();
								// Fallback: looks in the backup folder for the same name given to
								// execute. If found, it shows a toast saying the download failed
								// and the cache is being loaded, then opens Info the same way.
								String filePathString = XmlSdBackup.getBackUpFile("info0.xml");							
								if(filePathString != null){
									Util.displayToast(activity,"网络下载失败！加载缓存文件！");
									try{
										Intent intent = new Intent();
										intent.setClass(activity, Info.class);
										intent.putExtra("getdata","0");
										if(!NewsEnergyApplication.mIsDisplayMain)  
							        	{  
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                 
							        	} 
										activity.startActivity(intent);
									}catch(Exception e){
										e.printStackTrace();
										Util.showNetErrDialog(activity);
									}
								}else{
									Util.showNetErrDialog(activity);
								}
							}
						};
					});
					// Only the first category's id is used, and page_id is fixed at 1.
					String path = "http://news.example/app/api/informationlist.php?page_id=1&catid="+maindata.getScategoryList().get(0).getId();
					// The second argument is the file name for the downloaded XML, which is the
					// name the failure branch looks up.
					asyncDown.execute(path,"info0.xml");
				}catch (Exception e) {
					// missing or unreadable main file: the tab stays as it was
					index = last;
					// Removes any waiting indicator. The return then skips the highlight and the
					// listener.
					NetUtil.destroyNetWaiting();
					Util.showNetErrDialog(activity);
					return;
				}
			}else{
				return;
			}
			
			break;
		case R.id.bottom_baokan:
			if(index != 1){
				index = 1;
				// Asks the runtime to collect garbage before BaoKan opens.
				System.gc();
				
					Intent intent = new Intent();
					intent.setClass(activity, BaoKan.class);
					// With CLEAR_TOP, if BaoKan is already in the task, the activities above it
					// are finished instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	activity.startActivity(intent);
			}else{
				return;
			}
			break;
		case R.id.bottom_shoucang:
			if(index != 2){
				index = 2;
				Intent intent_sc = new Intent();
				intent_sc.setClass(activity, CollectActivity.class);
				intent_sc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent_sc);
			}else{
				return;
			}
			break;
		case R.id.bottom_shuju:
			if(index != 3){
				index = 3;
		        Intent it = new Intent(activity, DataGallery.class);
		        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        activity.startActivity(it);
			}else{
				return;
			}
			break;
		case R.id.bottom_gengduo:
			if(index != 4){
				index = 4;
				// Downloads C_SYSTEM_SETTING.MORE_FILE. MoreActivity opens on HTTP 200, or after a
				// failure when a backup of that file exists; otherwise the error dialog is shown.
				AsyncDownLoadXml asyncDownLoad = new AsyncDownLoadXml();
				asyncDownLoad.execute("http://news.example/app/api/more.php", C_SYSTEM_SETTING.MORE_FILE);
				NetUtil.CreatNetWaiting(activity, asyncDownLoad);
				asyncDownLoad.setAsynDownLoadResult(new AsyncDownLoadXml.AsynDownLoadListen(){

					@Override
					public void AsynDownloadResult(int NetState) {
						if(NetState == HttpStatus.SC_OK){
							NetUtil.destroyNetWaiting();
							Intent it = new Intent(activity, MoreActivity.class);
							activity.startActivity(it);
						}else{
							NetUtil.destroyNetWaiting();
							String filePathString = XmlSdBackup.getBackUpFile(C_SYSTEM_SETTING.MORE_FILE);
							if(filePathString != null){
								Util.displayToast(activity,"网络下载失败！加载缓存文件！");
								try{
									Intent intent = new Intent();
									intent.setClass(activity, MoreActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									activity.startActivity(intent);
								}catch(Exception e){
									e.printStackTrace();
									Util.showNetErrDialog(activity);
								}
							}else{
								Util.showNetErrDialog(activity);
							}
						}
					}
					
				});
			}else{
				return;
			}
			break;
		}
		// index already holds the new tab here; passing it in stores it again and swaps the icons.
		hilightBottomBtn(index);
		if(null != bottomClickListener){
			bottomClickListener.OnBottomClick(v);
		}
	}
	
	/**
	 * 重置底部高亮
	 */
	public void removeHilightBottomBtn(){
		
		// Sets every icon to its unselected drawable and index to 255, so the next tap on any tab
		// is handled.
		bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.zixun_un));
		bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.baokan_un));
		bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.shoucang_un));
		bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.shuju_un));
		bottom_menu[4].setImageDrawable(activity.getResources().getDrawable(R.drawable.gengduo_un));
		
		index = 255;
	}
	/**
	 * 设置底部高亮
	 */
	public void hilightBottomBtn(int index){
		
		// The value is stored first; values outside 0 to 4, such as 255, change no icons.
		this.index = index;
		
		switch(index){
		// Each case gives the chosen slot its _sel drawable and the other four their _un drawable,
		// so exactly one icon looks selected.
		case 0:
			bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.zixun_sel));
			bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.baokan_un));
			bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.shoucang_un));
			bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.shuju_un));
			bottom_menu[4].setImageDrawable(activity.getResources().getDrawable(R.drawable.gengduo_un));
			break;
		case 1:
			bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.zixun_un));
			bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.baokan_sel));
			bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.shoucang_un));
			bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.shuju_un));
			bottom_menu[4].setImageDrawable(activity.getResources().getDrawable(R.drawable.gengduo_un));
			break;
		case 2:
			bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.zixun_un));
			bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.baokan_un));
			bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.shoucang_sel));
			bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.shuju_un));
			bottom_menu[4].setImageDrawable(activity.getResources().getDrawable(R.drawable.gengduo_un));
			break;
		case 3:
			bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.zixun_un));
			bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.baokan_un));
			bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.shoucang_un));
			bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.shuju_sel));
			bottom_menu[4].setImageDrawable(activity.getResources().getDrawable(R.drawable.gengduo_un));
			break;
		case 4:
			bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.zixun_un));
			bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.baokan_un));
			bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.shoucang_un));
			bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.shuju_un));
			bottom_menu[4].setImageDrawable(activity.getResources().getDrawable(R.drawable.gengduo_sel));
			break;
		}
	}
	
	
	/**
	 * Only one listener is held: a new call replaces the old one, and passing null turns the
	 * callback off.
	 */
	public void setBottomClickListener(bottomClickListen l){
		bottomClickListener = l;
	}
	/**
	 * Receives the tapped view after the tab change has been handled.
	 */
	public interface bottomClickListen{
		void OnBottomClick(View v);
	}
	

}
