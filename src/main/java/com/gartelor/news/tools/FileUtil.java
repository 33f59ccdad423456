package com.gartelor.news.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import com.gartelor.news.config.C_SYSTEM_SETTING;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for directories, files, external storage and bitmaps. They report results as
 * booleans or numeric codes and catch their own exceptions, except where noted. fileList(File)
 * collects names into a shared static list.
 */
public class FileUtil {

	private File file = null;

	private RandomAccessFile randomfile = null;

	private byte[] bytes = null;
	
	/**
	 * Filled by fileList(File) and never cleared there, so repeated calls accumulate names from
	 * earlier calls.
	 */
	public static List<String> fileList = new ArrayList<String>(); 

	public static boolean Dir_mk(String path) {
		// Returns true when the path already exists, even if it is a plain file.
		boolean isReturn = true;
		File f = new File(path);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				isReturn = false;
			}
		}
		return isReturn;
	}

	/**
	 * ToURL must end with a separator, because names are appended to it directly: "/a/b" plus
	 * "c.txt" gives "/a/bc.txt". Returns true whatever the outcome of the individual copies.
	 */
	public boolean Dir_copy(String SrcURL, String ToURL) {
		File f_tourl = new File(ToURL);
		if (!f_tourl.exists()) {
			if (!f_tourl.mkdirs()) {
				System.out.println("TOURL: " + ToURL + " create fail!");
			}
		}
		File srcDir = new File(SrcURL);
		File[] allFile = srcDir.listFiles();
		for (int i = 0; i < allFile.length; i++) {
			if (!allFile[i].isDirectory()) {
				File_copyFile(allFile[i].toString(), ToURL + allFile[i].getName());
			} else {
				// Separators are appended to both paths so that the recursive call keeps the
				// trailing-separator rule.
				this.Dir_copy(allFile[i].getPath().toString() + File.separator,
						(ToURL + allFile[i].getName().toString() + File.separator));
			}
		}
		return true;
	}

	public static boolean Dir_del(String dir) {
		boolean result = false;
		// Appending the separator makes "x" and "x/" the same directory.
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		File dirFile = new File(dir);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		File[] files = dirFile.listFiles();
		// Deletion stops at the first failure and leaves the remaining entries in place.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = File_del(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				flag = Dir_del(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		// The directory itself is removed only when every child was removed.
		if (flag) {
			if (dirFile.delete()) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Same walk as Dir_del, but the directory itself is kept; returns true when all of its
	 * contents were removed.
	 */
	public static boolean Dir_files_del(String dir) {
		boolean result = false;
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		File dirFile = new File(dir);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = File_del(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				flag = Dir_del(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (flag) {
				result = true;
		}
		return result;
	}

	/**
	 * Returns true whether or not the file existed or was deleted, so the file branches in Dir_del
	 * never stop the walk.
	 */
	public static boolean File_del(String filepath) {
		File file = new File(filepath);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		return true;
	}

	public boolean File_rename(String old_name, String new_name) {
		File old_file = new File(old_name);
		File new_file = new File(new_name);
		// True only when the old file exists and renameTo succeeds.
		if (old_file.exists()) {
			if (new_file != null) {
				if (old_file.renameTo(new_file)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isFileExist(String fileDir) {
		File file = new File(fileDir);
		return file.exists();
	}

	/**
	 * 复制文件
	 */
	public static boolean File_copyFile(String file, String tofile) {
		// False when the source is missing or the copy throws; an existing target is overwritten.
		boolean isExist = false;
		File f = new File(file);
		if (f.exists()) {
			isExist = true;
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(file);
				fos = new FileOutputStream(tofile);
				byte[] buf = new byte[1024];
				int i = 0;
				while ((i = fis.read(buf)) != -1) {
					fos.write(buf, 0, i);
				}
				// The streams are also closed in finally; closing a file stream a second time has
				// no effect.
				fis.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				isExist = false;
			} finally {
				try {
					if (fis != null)
						fis.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isExist;
	}
	
	/**
	 * Closes the caller's input stream after copying. False when the copy fails.
	 */
	public static boolean File_AssetsToSd(InputStream fis, String tofile) {
		boolean isExist = true;
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tofile);
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = fis.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
			fis.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			isExist = false;
		} finally {
			try {
				// fis is closed here even after a failure, which is why callers lose their stream.
				fis.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return isExist;
	}

	public static File getSdDir() {
		// Null when external storage is not mounted.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir;
	}

	/**
	 * Returns 0 when saved or already present, 1 when there is no external storage, 2 when the file
	 * cannot be opened or JPEG compression (quality 80) fails.
	 */
	public static int saveBitmapFileToSd(String fileName, Bitmap bitmap) {
		FileOutputStream fos = null;
		File sdDir = getSdDir();
		if (sdDir != null) {
			// fileName is used as a full path; sdDir only checks that storage is mounted.
			if (isFileExist(fileName))
				return 0;
			File outputFile = new File(fileName);
			try {
				fos = new FileOutputStream(outputFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return 2;
			}
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return 2;
			}
		} else {
			return 1;
		}
		return 0;
	}

	/**
	 * Returns null when the file cannot be opened; the caller owns the stream and must close it.
	 */
	public static InputStream getStreamFromSd(String path) {
		File file = new File(path);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fis;
	}
	
	public static String getMoreInfoById(String id) {
		String file_name = C_SYSTEM_SETTING.MORE_INFO_ID_FILE;
		// String.replace changes every occurrence of "id" in the template, e.g. "more_id.xml" with
		// id "7" gives "more_7.xml".
		file_name = file_name.replace("id", id);
		return file_name;
	}
	
	/**
	 * Walks the tree depth first, adds bare file names without paths, and returns the shared
	 * static list itself.
	 */
	public static List<String> fileList(File f) {  
	    if (f.isDirectory()) {  
	        File[] files = f.listFiles();  
	        for (int i = 0 ; i < files.length ; i++) {  
	        	fileList(files[i]);  
	        }  
	    } else {  
	        fileList.add(f.getName());  
	    }  
	    return fileList;  
	} 
}
