/*
 * Holds the server endpoint URLs and two constants that tell file kinds apart, and setHttpHeader
 * adds the device details kept in C_SYSTEM_SETTING to a GET request. The URLs that end in
 * "page_id=" or "id=" are meant to have the value appended by the caller.
 */
package com.gartelor.news.config;

import org.apache.http.client.methods.HttpGet;

public class C_HTTP_SETTING {
	
	public static final int MIAN_XML = 1; //区分文件的开头
	
	public static final int MORE_XML = 2; //区分文件的开头
	
	public static final String MAIN_XML_URL = "http://news.example/app/api/index.php"; //首页的url
	public static final String INFO_XML_URL = "http://news.example/app/api/informationlist.php?page_id=";//资讯的url
	public static final String DATA_LIST_XML_URL = "http://news.example/app/api/datalist.php";//资料列表的url
	public static final String PUSH_XML_URL = "http://news.example/app/api/post.php";//推送的url
	public static final String BAOKAN_XML_URL = "http://news.example/app/api/magazine.php";//期刊的url
	public static final String MORE_XML_URL = "http://news.example/app/api/more.php";//更多的url
	public static final String INFO_CONTENT_URL = "http://news.example/app/api/information.php?id="; // 资讯列表里面的具体内容的url
	public static final String MORE_INFO_XML_URL = "http://news.example/app/api/moreinfomation.php?id="; //更多中 行业资讯的链接
	
	/**
	 * 设置HttpGet的Header信息.
	 * @param httpGet
	 */
	public static void setHttpHeader(HttpGet httpGet){
		// Values are read when the call is made, so setSystemWH and setSystemIMEI must run first,
		// or the defaults from C_SYSTEM_SETTING are sent; IMEI and MODEL are package-private and
		// reachable only because both classes share a package.
		httpGet.addHeader("IMEI", C_SYSTEM_SETTING.IMEI);
		httpGet.addHeader("MODEL", C_SYSTEM_SETTING.MODEL);
		httpGet.addHeader("SOFTVERSION", C_SYSTEM_SETTING.SOFTVERSION);
		httpGet.addHeader("SCREENWIDTH", C_SYSTEM_SETTING.SCREENWIDTH);
		httpGet.addHeader("SCREENHEIGHT", C_SYSTEM_SETTING.SCREENHEIGHT);
	}

}
