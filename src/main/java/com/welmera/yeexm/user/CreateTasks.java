package com.welmera.yeexm.user;

import com.welmera.yeexm.connserver.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 创建搜索任务
 */
public class CreateTasks {


	/**
	 * 创建邀请任务
	 * @param user_id
	 * @param user_pwd
	 * @param inviteList 被邀请的用户列表
	 * @param isChina   是否中国的位置
	 * @param device_id 设备ID
	 * @param server_url 服务器地址
	 * @param mapType  地图的类型
	 * @return 创建出的任务相关信息
	 */
	public static List<Map<String, String>> CreateNormalTask(int user_id, String user_pwd, List<Integer> inviteList, 
			boolean isChina, String device_id, String server_url, int mapType) {
		Api api = new Api();

		//可以没有被邀请用户，也没关系
		if (inviteList == null) {
			inviteList = new ArrayList<Integer>();
		}
		
		// Normal tasks send this fixed mode string and no task info.
		String inviteMode = "0,FFFFDDDD";
		List<Map<String, String>> list = api.createTask(user_id, user_pwd, inviteList, isChina, inviteMode, device_id, server_url, mapType,null);
		return list;
	}
	
	/**
	 * 创建暗恋或者红娘的任务
	 * @param selectedLat :地图选择的点的纬度
	 * @param selectedLng:地图选择的点的经度
	 * @param user_id   : 用户id
	 * @param user_pwd: 用户密码
	 * @param inviteList ：邀请用户列表
	 * @param isChina :是否中国的位置
	 * @param device_id: 设备ID
	 * @param server_url: 服务器地址
	 * @param mapType: 地图类型
	 * @param task_info : 任务信息
	 * @return 创建出的任务相关信息
	 */
	public static List<Map<String, String>> CreateTogetherTask (double selectedLat, double selectedLng,  
			int user_id, String user_pwd, List<Integer> inviteList, 
			boolean isChina, String device_id, String server_url, int mapType, String task_info) {
		// The mode is "2," followed by the chosen point. For example, lat 31.2 and lng 121.5 give
		// "2,31.2,121.5".
		String mode = "2," + selectedLat + "," + selectedLng;
		System.out.println("模式" + mode);
		Api api = new Api();
		if (inviteList == null) {
			inviteList = new ArrayList<Integer>();
		}
		List<Map<String, String>> list = api.createTask(user_id, user_pwd, inviteList, isChina, mode, device_id, server_url, mapType, task_info);
		
		return list;
	}
	
}
