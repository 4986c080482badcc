/*
 * Builds the app's web and web-service URLs from the first server entry in ServerInfoList; each
 * call rereads that entry, so nothing is cached here.
 */
package com.welmera.yeexm.util;

import com.welmera.yeexm.multiserver.ServerInfoList;

public class FindmeWebsite {
		
	static final String chinaBaseUrl = "http://203.0.113.1/s/";
	static final String chinaServiceUrl = "http://203.0.113.1:8080/axis2/services/FindMeService?wsdl";
	static final String enBaseUrl = "http://203.0.113.2:8080/s/";      
	static final String enServiceUrl = "http://203.0.113.2:8080/axis2/services/FindMeService?wsdl";
	public static final String serviceBaseUrl = "axis2/services/FindMeService?wsdl";

	public static String getWebBaseUrl(){
		return ServerInfoList.getFistServer();
	}
	public static String getWebUrl(){
		return ServerInfoList.getFistServer().replace("/s/", "/");
	}
	public static String getWebServicesUrl(){
		String url = ServerInfoList.getFistServer().replace("/s/", "/")+serviceBaseUrl;
		return url;
	}
}
