package com.gartelor.news.tools;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.gartelor.news.config.C_SYSTEM_SETTING;

import java.io.File;

/**
 * Manages the image cache directory on external storage. It maps a URL to a cache path made of the
 * storage root, DIR_IMG_CACHE and the URL's last path segment. It also looks up existing files,
 * touches their modification time, deletes files older than one day, and empties the whole
 * directory when it grows past 10 MB.
 */
public class ImageSdCache {
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	static final long EXPIRED_TIME = 86400000; // expired time is one day
	static final int CACHE_SIZE = 10;//sd卡图片缓存的最大值10M
	private static final String TAG = "renwy";
	
    public static void checkCacheSpace() {
    	int cacheSize = imageCacheSize();
    	// The size is in whole megabytes, truncated: 10.9 MB counts as 10, which is not above the
    	// limit, so clearing starts at 11 MB.
    	if(cacheSize > CACHE_SIZE) {
    		Log.v(TAG,"cache space > "+CACHE_SIZE + "M");
    		File sdDir = FileUtil.getSdDir();
        	if (sdDir != null) {
        		String path = sdDir.toString()+ C_SYSTEM_SETTING.DIR_IMG_CACHE;
        		// Deletes every file and subdirectory but keeps the cache directory itself.
        		FileUtil.Dir_files_del(path);
        	}
    	}
	}
    
    private static int freeSpaceOnSd() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (!sdCardExist) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
        // The product is computed in doubles so that block count times block size cannot overflow;
        // the result is truncated to whole MB.
        double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / 1024 / 1024;   
        return (int) sdFreeMB;  
     }
    
    public static String convertUrlToFileName(String img_url) {
    	String filename = null;
    	String filePath = null;
    	// filename is still null here, so this branch always runs; img_url must not be null.
    	if(!"".equals(filename)) {
    		// lastIndexOf gives -1 when there is no slash, so begin becomes 0 and the whole string
    		// is used; "x/y/a.jpg" gives "a.jpg".
    		int begin = img_url.lastIndexOf('/')+1;
    		filename = img_url.substring(begin);
    	}
    	
		// A URL ending in a slash yields an empty name, which is turned into null.
		if (filename == null || "".equals(filename.trim())) {

			Log.v(TAG, "file name = null");
			filename = null;

		} else {

			File sdDir = FileUtil.getSdDir();
			if (sdDir != null) {
				// DIR_IMG_CACHE is concatenated directly between the root and the name, so its own
				// separators decide the layout.
				filePath = sdDir.toString()+ C_SYSTEM_SETTING.DIR_IMG_CACHE + filename;
				filename = filePath;
			} else {
				filename = null;
			}
		}
    	
    	return filename;
    }
    
    /**
     * Same last-segment rule as convertUrlToFileName, but returns the bare name without the cache
     * directory.
     */
    public static String getFileNameFromUrl(String img_url) {
    	String filename = null;
    	if(!"".equals(filename)) {
    		int begin = img_url.lastIndexOf('/')+1;
    		filename = img_url.substring(begin);
    	}
    	
		if (filename == null || "".equals(filename.trim())) {

			Log.v(TAG, "file name = null");
			filename = null; 
		}
		return filename;
    }
    
    public static void updateFileTime(String fileName) {
    	File file = new File(fileName);
    	long newModifiedTime = System.currentTimeMillis();
    	// A fresh modification time keeps a used file out of removeExpiredCache for another day.
    	file.setLastModified(newModifiedTime);
    }
    
    static void removeExpiredCache() {
    	File sdDir = FileUtil.getSdDir();
    	if (sdDir == null) {
    		return;
    	}
    	String cachePath = sdDir.toString() + C_SYSTEM_SETTING.DIR_IMG_CACHE;
    	File dir = new File(cachePath);
    	File[] files = dir.listFiles();
    	if (files != null) {
    		for(int i = 0; i < files.length; i++) {
    			// Age is measured from the last modification, so files touched by updateFileTime
    			// survive.
    			if (System.currentTimeMillis() - files[i].lastModified() > EXPIRED_TIME)
    				files[i].delete();
    		}
    	}
    }
    
    static int imageCacheSize() {
    	File sdDir = FileUtil.getSdDir();
    	if (sdDir == null) {
    		return 0;
    	}
    	String cachePath = sdDir.toString() + C_SYSTEM_SETTING.DIR_IMG_CACHE;
    	File dir = new File(cachePath);
    	File[] files = dir.listFiles();
    	
    	int dirSize = 0;  
        if (files != null) {
        	for(int i = 0; i < files.length; i++) {
        		dirSize += files[i].length(); 
        	}
        	// Integer division truncates: 15,000,000 bytes gives 14.
        	Log.v(TAG,"dirSize="+dirSize/1024/1024);
        	return(dirSize/1024/1024);
        } else {
        	return 0;
        }
    }
    
    public static String getImageCacheFile(String url) {
    	
    	// Returns the cache path only when storage is mounted and the file already exists;
    	// otherwise null.
    	boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			String fileName = convertUrlToFileName(url);
			if (FileUtil.isFileExist(fileName)) {
				return fileName;
			}
		}

		return null;
    }
    
    

}
