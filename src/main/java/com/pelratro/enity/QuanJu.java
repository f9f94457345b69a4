/*
 * Static values shared by the whole app. These are flag counters, a broadcast action string, one
 * MemoryCache instance and a file path, plus service URLs built from server. Every field is
 * public, static and non-final, so any code can reassign it.
 */
package com.pelratro.enity;

import android.annotation.SuppressLint;

import com.pelratro.huancun.MemoryCache;

public class QuanJu 
{

	public static int userflag = 0;
	public static int panduan = 0;// 0表示是第一次登陆
	/**
	 * All three counters start at 0 when the class loads and are reset only by assignment from
	 * outside this class.
	 */
	public static int jiazai = 0;// 0表示执行过刷新即第一次加载获取到数据了

	public static String Broadcoast = "com.pelratro.broad";
	public static String APP_ID = "YOUR_QQ_APP_ID";// QQ 应用 ID
	/**
	 * Created once at class load, so every user of QuanJu.memoryCache shares this one cache.
	 */
	public static MemoryCache memoryCache = new MemoryCache();
	/**
	 * The annotation silences the lint warning about a hard-coded external-storage path.
	 */
	@SuppressLint("SdCardPath")
	public static String qqwenjian = "/sdcard/gaoshudayi/qqfile";
	
	
	
	/**
	 * The server every URL below is built on; the system property gaoshudayi.server replaces it.
	 */
	public static String server = System.getProperty("gaoshudayi.server", "http://203.0.113.10:8088");
	/**
	 * Each URL is concatenated once, during class initialization, so reassigning server later does
	 * not change any of them.
	 */
	public static String tijiaowenti = server + "/gaoshudayi/upload/jibenxinxiinsert.do";
	public static String upload = server + "/gaoshudayi/upload/execute.do";
	public static String questionluyin = server + "/gaoshudayi/upload/questionluyin.do";
	public static String answerimage = server + "/gaoshudayi/upload/answerimage.do";
	public static String answerluyin = server + "/gaoshudayi/upload/answerluyin.do";
	/**
	 * These endpoints differ only by the flag query value, from 1 to 7, which picks the request
	 * variant.
	 */
	public static String getall = server + "/gaoshudayi/upload/jibenxinxi.do?flag=1";
	public static String getxialashuaxin = server + "/gaoshudayi/upload/jibenxinxi.do?flag=6";
	public static String getmore = server + "/gaoshudayi/upload/jibenxinxi.do?flag=4";//加载更多参数，上拉加载更多时用
	public static String getlingmore = server + "/gaoshudayi/upload/jibenxinxi.do?flag=5";
	public static String getling = server + "/gaoshudayi/upload/jibenxinxi.do?flag=2";
	public static String getlingxiala = server + "/gaoshudayi/upload/jibenxinxi.do?flag=7";
	public static String getmyquestion = server + "/gaoshudayi/upload/jibenxinxi.do?flag=3";
	public static String getzuixinquestion = server + "/gaoshudayi/CityServlet";//利用同一个接口获得数据，根据post传来的baddress利用flag判断请求类型
	public static String inserthuif = server + "/gaoshudayi/upload/huifuinsert.do";//发表回复
	/**
	 * Ends with id=, so callers append the id value directly.
	 */
	public static String gethuifubyid  = server + "/gaoshudayi/upload/huifu.do?flag=1&id=";//通过问题id获取回复内容
	public static String gethuihubyopenId  = server + "/gaoshudayi/upload/huifu.do";//通过openId获取回复内容
	public static String getshipin  = server + "/gaoshudayi/upload/shipin.do";
	/**
	 * Ends with filename=, so callers append the file name to complete the query.
	 */
	public static String getshipinimage = server + "/gaoshudayi/CityServlet?flag=3&flag1=image&filename=";
	/**
	 * Ends with a slash, so callers append a path segment under that directory.
	 */
	public static String getone = server + "/gaoshudayi/shipin/";
}
