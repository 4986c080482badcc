/*
 * Fetches a web page over HTTP as text and pulls regex capture groups out of it or out of a given
 * string. getReg chains getPage and regMatch, while getRegForContext skips the fetch. Matching
 * ignores case, and all groups of all matches go into one flat list in order, so callers must know
 * the group count to regroup results.
 */
package com.welmera.yeexm.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlRequest {

	/**
	 * 判断是否为网址
	 * @param strUrl
	 * @return
	 */
	public static boolean isUrl(String strUrl) {
		// Only the http scheme matches, and find() accepts the pattern anywhere in the input, so
		// text around a URL still returns true.
		String sUrl = "http://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*";
		Pattern pattern = Pattern.compile(sUrl);
		Matcher matcher = pattern.matcher(strUrl);
		return matcher.find();
	}

	/**
	 * 根据正则匹配规则，获取网页中的信息
	 * 
	 * @param strURL
	 *            ：网址
	 * @param strRex
	 *            ：正则匹配规则
	 * @return ：配置后的结果集
	 */
	public static ArrayList<String> getReg(String strURL, String strRex) {
		ArrayList<String> mList = new ArrayList<String>();
		String strPage = getPage(strURL);
		if (strPage != null) {
			Matcher matcher = regMatch(strPage, strRex);
			while (matcher.find()) {
				// Group 0 is the whole match, so counting starts at 1; with (a)(b) and two matches
				// the list is a,b,a,b, and an optional group that did not take part adds null.
				for (int iIndex = 1; iIndex <= matcher.groupCount(); iIndex++) {
					mList.add(matcher.group(iIndex));
				}
			}
		}
		return mList;
	}
	
	/**
	 * get data for context
	 * @param context
	 * @param strRex
	 * @return
	 */
	public static ArrayList<String> getRegForContext(String context, String strRex) {
		ArrayList<String> mList = new ArrayList<String>();
		if (context != null) {
			Matcher matcher = regMatch(context, strRex);
			while (matcher.find()) {
				for (int iIndex = 1; iIndex <= matcher.groupCount(); iIndex++) {
					mList.add(matcher.group(iIndex));
				}
			}
		}
		return mList;
	}

	/**
	 * 获取指定网页的HTML源码
	 * 
	 * @param strUri
	 * @return:
	 */
	public static String getPage(String strUri) {
		Log.e("test", "strUri = " + strUri);
		// 获取网页的URL连接
		URL url = null;
		HttpURLConnection conn = null;
		StringBuffer html = new StringBuffer();
		try {
			url = new URL(strUri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(false); // nothing is sent: the page is fetched with GET
			conn.setDoInput(true);
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000); // 设置请求网页超时时间
			BufferedReader bReader = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "utf-8")); // 新建读取连接处文件流对象
			String strTmp = null;
			//读取网页的HTML
			while ((strTmp = bReader.readLine()) != null) {
				html.append(strTmp).append("\r\n");
			}
			bReader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// Any failure, such as a 15-second connect or read timeout, is only printed, so an empty
		// page and an error both return null; lines are rejoined with CRLF whatever the page used.
		return html.length() <= 0 ? null : html.toString(); // 返回网页HTML源码
	}

	/**
	 * 正则匹配指定表达式的值
	 * 
	 * @param strContent
	 *            ：内容
	 * @param strRegex
	 *            ：表达式
	 * @return ：匹配结果
	 */
	public static Matcher regMatch(String strContent, String strRegex) {
		Pattern pattern = Pattern.compile(strRegex, Pattern.CASE_INSENSITIVE); // 设置正则匹配规则，忽略大小写
		Matcher matcher = pattern.matcher(strContent); // 配置匹配方式
		return matcher;
	}
}
