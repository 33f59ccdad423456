/*
 * Finds and moves XML files in fixed folders under the SD directory returned by FileUtil.getSdDir,
 * building each path by joining it with a folder constant from C_SYSTEM_SETTING. The save methods
 * copy a temporary file into the cache or backup folder and then delete the temporary file. The
 * lookup methods return the full path only when the file already exists there, and null otherwise.
 * getXmlTempFileName builds a unique temporary path in the backup folder.
 */
package com.gartelor.news.tools;

import com.gartelor.news.config.C_SYSTEM_SETTING;

import java.io.File;
import java.util.UUID;

public class XmlSdBackup {
	
	/**
	 * Does nothing when there is no SD directory or tempFile does not exist. The copy runs before
	 * the delete, so the source is removed only after the copy has been attempted.
	 */
	public static void saveCacheXmlFile(String tempFile,String fileName){
		File sdCardDir = FileUtil.getSdDir();
		if(sdCardDir != null){
			// Paths are joined by plain concatenation, so every separator has to come from the
			// constant; fileName is appended exactly as given.
			String xmlCacheSdDir = sdCardDir.toString()+C_SYSTEM_SETTING.DIR_XML_CACHE;
			
			if(FileUtil.isFileExist(tempFile)){
				FileUtil.File_copyFile(tempFile, xmlCacheSdDir+fileName);			
				FileUtil.File_del(tempFile);
			}
		}
	}
	
	/**
	 * Returns null when the SD directory is absent or the file is not in the cache folder.
	 */
	public static String getCacheXmlFile(String fileName){
		String dirString=null;
		File sdCardDir = FileUtil.getSdDir();
		if(sdCardDir != null){
			String xmlCacheSdDir = sdCardDir.toString()+C_SYSTEM_SETTING.DIR_XML_CACHE;
			if(FileUtil.isFileExist(xmlCacheSdDir+fileName)){
				dirString = xmlCacheSdDir+fileName;
			}
		}
		return dirString;
	}
	
	public static void saveBackUpFile(String tempFile,String fileName){
		File sdCardDir = FileUtil.getSdDir();
		if(sdCardDir != null){
			String xmlCacheSdDir = sdCardDir.toString()+C_SYSTEM_SETTING.DIR_BACKUP_XML;
			
			if(FileUtil.isFileExist(tempFile)){
				FileUtil.File_copyFile(tempFile, xmlCacheSdDir+fileName);			
				FileUtil.File_del(tempFile);
			}
		}
	}
	public static String getBackUpFile(String fileName){
		String dirString=null;
		File sdCardDir = FileUtil.getSdDir();
		if(sdCardDir != null){
			String xmlCacheSdDir = sdCardDir.toString()+C_SYSTEM_SETTING.DIR_BACKUP_XML;
			if(FileUtil.isFileExist(xmlCacheSdDir+fileName)){
				dirString = xmlCacheSdDir+fileName;
			}
		}
		return dirString;
	}
	public static String getContent(String dir,String fileName){
		String data = dir +"/" + fileName;
		File sdCardDir = FileUtil.getSdDir();
		if(sdCardDir != null){
			if(FileUtil.isFileExist(dir+fileName)){
				data = dir +"/" +fileName;
			}
		}
		return data;
	}
	public static String getBaoKanFile(String fileName){
		String dirString=null;
		File sdCardDir = FileUtil.getSdDir();
		if(sdCardDir != null){
			String xmlCacheSdDir = sdCardDir.toString()+C_SYSTEM_SETTING.DIR_BAOKAN_DOWNLOAD;
			if(FileUtil.isFileExist(xmlCacheSdDir+fileName)){
				dirString = xmlCacheSdDir+fileName;
			}
		}
		return dirString;
	}
	public static String getCollectFile(String fileName){
		
		String dirString=null;
		File sdCardDir = FileUtil.getSdDir();
		if(sdCardDir != null){
			String xmlCacheSdDir = sdCardDir.toString()+C_SYSTEM_SETTING.DIR_COLLECT;
			if(FileUtil.isFileExist(xmlCacheSdDir+fileName)){
				dirString = xmlCacheSdDir+fileName;
			}
		}
		return dirString;
	}
	
	/**
	 * Yields the backup folder plus a random UUID plus ".xml", or null when there is no SD
	 * directory. It only builds a name and creates no file.
	 */
	public static String getXmlTempFileName(){
		String dirString=null;
		File sdCardDir = FileUtil.getSdDir();
		if(sdCardDir != null){
			String xmlCacheSdDir = sdCardDir.toString()+C_SYSTEM_SETTING.DIR_BACKUP_XML;
			dirString = xmlCacheSdDir+UUID.randomUUID()+".xml";
		}
		return dirString;
	}
	
}
