/*
 * Keeps app-wide settings in mutable static fields: device details that go out as request headers,
 * news-retention codes, font sizes, display flags, a directory layout relative to the SD card
 * root, and cache file names. setSystemWH and setSystemIMEI overwrite the device details, and
 * creatSystemDir creates the directory tree on the SD card.
 */
package com.gartelor.news.config;

import android.util.Log;

import com.gartelor.news.tools.FileUtil;

import java.io.File;

/**
 * 此类的参数定义了本应用的环境参数，由于涉及到整个应用级别，所以其数据成员最好全部为public static， 方便访问
 * 
 */
public class C_SYSTEM_SETTING {

	private final static String TAG = "energynews";

	// 系统设置,基本的系统设置（IMEI,SOFTVERSION,MODEL,SCREENWIDTH,SCREENHEIGH）
	// 项目程序名：energynews
	// 包名： com.gartelor.news
	public static String SOFTVERSION = "1.0";
	/**
	 * These screen-size strings are defaults until setSystemWH replaces them.
	 */
	public static String SCREENWIDTH = "480";
	public static String SCREENHEIGHT = "800";
	/**
	 * Package-private, so it is changed only through setSystemIMEI and read by the request
	 * headers.
	 */
	static String IMEI = "111111111111111";
	static String MODEL = "ANDROID";

	// 设置保存清除新闻 0:不清除,1:10条,2:30条,3:50条
	public final static int NAVER_CLEAR_NEW_PARPER = 0; // 不清除新闻
	/**
	 * The codes are values for AUTO_CLEAR_NEW_PARPER.
	 */
	public final static int SAVE_RECENT_TOP_10 = 1; // 保存最近10条新闻
	public final static int SAVE_RECENT_TOP_30 = 2; // 保存最近30条新闻
	public final static int SAVE_RECENT_TOP_50 = 3; // 保存最近50条新闻

	// 字体设置
	// 默认字大小
	public static int FONT_DEFAULT_SIZE = 14;
	// 字大小基准： 小号，中号，大号
	public final static int FONT_LITTLE_SIZE = FONT_DEFAULT_SIZE;
	/**
	 * These are worked out once at class load from the starting value 14, giving 14, 16 and 18, so
	 * later changes to FONT_DEFAULT_SIZE do not move them.
	 */
	public final static int FONT_MID_SIZE = FONT_DEFAULT_SIZE + 2;
	public final static int FONT_BIG_SIZE = FONT_MID_SIZE + 2;
	// 系统设置字大小，默认为FONT_LITTLE
	public static int FONT_SIZE = FONT_LITTLE_SIZE;

	// 全屏 false :非全屏 ture:全屏模式
	public static boolean IS_HIDE_NAV = false;
	// 图片分辨率 false:低质量,性能好 ture:高质量,性能低
	public static boolean IS_PIC_HIGH_DEFINITION = false;
	// 是否自动更新，true：能，false：不能
	public static boolean IS_AUTO_FLUSH = true;
	// 自动清除旧新闻信息
	public static int AUTO_CLEAR_NEW_PARPER = NAVER_CLEAR_NEW_PARPER;

	// 目录设置，文件系统设置，一般情况下不要有修改
	// 数据基本目录， 例如：/energynews/baokan/
	public static String DIR_DATUM = "/energynews/baokan/";
	// 根目录，本系统存放与SD卡下的相对目录
	public static String DIR_ROOT = "/energynews/";
	/**
	 * Built once at class load as "/energynews/baokan/CPJS.pdf"; reassigning DIR_DATUM afterwards
	 * does not update it.
	 */
	public static String DIR_DATUM_CPJS = DIR_DATUM + "CPJS.pdf";
	// 缓存目录，相对应用程序的总的目录
	// 该目录的值：DIR_ROOT+"cache/"
	public static String DIR_IMG_CACHE = DIR_ROOT + "cache/";
	/**
	 * The XML cache shares one directory with the image cache.
	 */
	public static String DIR_XML_CACHE = DIR_ROOT + "cache/";
	// 动态信息存储目录
	// 该目录的值：DIR_ROOT+"backup/"
	public static String DIR_BACKUP_XML = DIR_ROOT + "backup/";
	// 收藏信息存储目录，相对应用程序的总的目录
	// 该目录的值：DIR_ROOT+"collect/"
	public static String DIR_COLLECT = DIR_ROOT + "collect/";
	// 期刊存储目录，相对应用程序的总的目录
	// 该目录的值：DIR_ROOT+"baokan/"
	public static String DIR_BAOKAN = DIR_ROOT + "baokan/";
	// 期刊下载存储目录
	// 该目录的值：DIR_ROOT+"baokan"
	public static String DIR_BAOKAN_DOWNLOAD = DIR_ROOT + "baokan";

	// 要访问的XML文件名称.
	public static String TEMP_FILE = "temp.xml";
	/**
	 * File names for the downloaded XML data.
	 */
	public static String MAIN_FILE = "main.xml";
	public static String INFO_FILE = "info.xml";
	public static String MORE_FILE = "more.xml";
	public static String MORE_INFO_ID_FILE = "more_info_id.xml";
	public static String DATA_FILE = "data.xml";
	public static String BAOKAN_FILE = "baokan.xml";

	// 要访问的图片文件名称
	public static String GET_JPG = "image.jpg";

	// 此函数设置本机屏幕宽高
	public static void setSystemWH(int w, int h) {
		// Heights above 1000 are reported as 1280, so 1080 becomes "1280" while 960 stays "960";
		// the width is kept unchanged.
		if (h > 1000)
			h = 1280;

		// Stored as strings because they are sent as header values.
		SCREENWIDTH = String.valueOf(w);
		SCREENHEIGHT = String.valueOf(h);
		Log.v(TAG, "system width=" + SCREENWIDTH);
		Log.v(TAG, "system height=" + SCREENHEIGHT);
	}

	// 此函数设置本机IMEI
	public static void setSystemIMEI(String imei) {
		// A null IMEI keeps the previous value.
		if (imei != null)
			IMEI = imei;
	}

	// 创建本应用程序要使用的目录
	public static void creatSystemDir() {
		// Without an SD card directory, nothing is created and only a log line is written.
		File sdDir = FileUtil.getSdDir();
		if (sdDir != null) {
			String sd_dir = sdDir.toString();
			// The root is requested first and then each subdirectory; a failure is only logged and
			// the remaining directories are still attempted.
			if (FileUtil.Dir_mk(sd_dir + DIR_ROOT) == false)
				Log.v(TAG, "creat root fail");
			if (FileUtil.Dir_mk(sd_dir + DIR_IMG_CACHE) == false)
				Log.v(TAG, "creat cache fail");
			if (FileUtil.Dir_mk(sd_dir + DIR_BACKUP_XML) == false)
				Log.v(TAG, "creat backup xml fail");
			if (FileUtil.Dir_mk(sd_dir + DIR_BAOKAN_DOWNLOAD) == false)
				Log.v(TAG, "creat baokan download fail");
			if (FileUtil.Dir_mk(sd_dir + DIR_COLLECT) == false)
				Log.v(TAG, "creat collect fail");
		} else {
			Log.v(TAG, "not sd card!");
		}
	}

}
