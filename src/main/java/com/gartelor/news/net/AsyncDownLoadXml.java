package com.gartelor.news.net;

import android.os.AsyncTask;
import android.util.Log;

import com.gartelor.news.tools.XmlSdBackup;

import org.apache.http.HttpStatus;

/**
 * Downloads an XML file to a temporary name, then hands it to XmlSdBackup under fileName.
 */
public class AsyncDownLoadXml {

	private static final String TAG = "newslog";
		
	int netStatus ;

	String xmlUrl = null;
	String fileName  = null; 
	String tempFileName = null; 
	
	public boolean cacheXml = false;

	
	public void execute(String url, String fileN) {
		xmlUrl = url;		
		fileName = fileN;
		
		
		// With cacheXml set and a cached copy present, no download starts and the listener is
		// never called.
		if (cacheXml) {
			// 预下载文件缓存中是否有 
			String filename = XmlSdBackup.getCacheXmlFile(fileName);
			if (filename != null) {
				return ; 
			}
		} 

		AsyncDownLoad downLoad = new AsyncDownLoad();
		downLoad.execute();
	}

	public interface AsynDownLoadListen {
		public void AsynDownloadResult(int netStatus);
	}

	AsynDownLoadListen asynDownLoadfun = null;

	public void setAsynDownLoadResult(AsynDownLoadListen asynDownLoadfun) {
		this.asynDownLoadfun = asynDownLoadfun;
	}

	class AsyncDownLoad extends AsyncTask<Object, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			// Interface. Executed in the UI Thread. The result of the
			// doInBackground method is passed to the method as an argument.
			// Can be used to present the result of the calculation to the
			// user.

			super.onPostExecute(result);

			// 把xml文件正式存储到备份文件中
			if (netStatus == HttpStatus.SC_OK && fileName != null) {
				// Only a 200 download is stored, so a failed one leaves the earlier file under
				// fileName in place.
				if (cacheXml) {
					// 预下载文件
					Log.v(TAG, "存储预下载文件="+ fileName);
					XmlSdBackup.saveCacheXmlFile(tempFileName, fileName);
				} else {
					// 需要存储到备份文件的文件
					XmlSdBackup.saveBackUpFile(tempFileName, fileName);
					Log.v(TAG, "存储XML文件="+ fileName);
				}

			} 
		
			// 返回调用执行结果
			if (asynDownLoadfun != null) {
				// Called on every outcome, failures included, with the raw status.
				asynDownLoadfun.AsynDownloadResult(netStatus);
			}

		}

		@Override
		protected String doInBackground(Object... params) {

			tempFileName = XmlSdBackup.getXmlTempFileName();
			netStatus = DownloadXmlFile.downloadXmlFile(xmlUrl, tempFileName );

			return null;
		}

	}
}
