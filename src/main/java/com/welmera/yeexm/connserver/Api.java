/*
 * Wraps each server operation in a method that builds a small request object, turns it into JSON
 * with the shared Gson instance, and posts it through GetInfo to ServerLink plus an endpoint name.
 * GetInfo sends that JSON as one URL-encoded form field and returns the first line of the reply.
 * The calling method parses that line into a matching reply class and usually reduces it to a
 * status code, a string or a list of string maps. Failures never escape: each method catches the
 * exception, prints it and returns a sentinel such as -99, -98, -1, null or an empty collection,
 * and which one differs from method to method. fileToBytes and toFile move raw bytes between disk
 * and the head-image requests, and every call blocks its thread for the whole round trip.
 */
package com.welmera.yeexm.connserver;

import android.util.Log;

import com.welmera.yeexm.util.MD5Util;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the shared Gson instance, so one object can serve all calls. The nested
 * request and reply classes are inner classes. Gson reads and writes their private fields
 * directly, so renaming a field changes its JSON key no matter what the getter is called.
 */
public class Api {

	/**
	 * Base address that every endpoint name is appended to, e.g. ServerLink + "login"; it has to
	 * keep its trailing slash. Because it is a mutable static, changing it redirects every later
	 * request from every instance.
	 */
	public static String ServerLink = "http://203.0.113.10:8080/findme/";
	
	/**
	 * Connection timeout in milliseconds for GetInfo. A server that does not accept within 8
	 * seconds makes GetInfo throw a SocketTimeoutException, which callers handle as an
	 * IOException.
	 */
	public static final int ConnectTimeOut = 8000;
	
	/**
	 * Read timeout in milliseconds for GetInfo. If 8 seconds pass with no data while waiting for
	 * the reply, the read throws, and callers treat it as an IOException.
	 */
	public static final int ReadTimeOut = 8000;
	
	/**
	 * Asks the swupdate endpoint for the newest software version and returns it as a map with the
	 * keys sw_version, sw_md5 and sw_filename. The map is empty whenever the request fails or the
	 * reply body is empty, so callers should check isEmpty before reading keys.
	 */
	public Map<String, String> getSWUpdate()
	{
		Map<String, String> updateMap = new HashMap<String, String>();
		
		String link = ServerLink + "swupdate";
		
		String result = null;
		
		try {
			// Passes null as the payload, which GetInfo turns into the literal form body info=null
			// because String.valueOf of a null String reference yields the text null.
			result = Api.GetInfo(link, null);
		} catch (IOException e) {
			e.printStackTrace();
			return updateMap;
		} catch (Exception e) {
			e.printStackTrace();
			return updateMap;
		}
		
		// GetInfo returns null when the reply has no first line at all, that is, an empty body.
		if (result == null)
		{
			return updateMap;
		}
		
		SWUpdateReturnJson updateReturnJson = gson.fromJson(result, SWUpdateReturnJson.class);
		
		String swVersion = updateReturnJson.getSWVersion();
		String swMd5 = updateReturnJson.getSWMd5();
		String swFileName = updateReturnJson.getSWFileName();
		
		// The reply key sw_file_name is exposed under the shorter map key sw_filename. Any of the
		// three values may be null if the reply left out that key.
		updateMap.put("sw_version", swVersion);
		updateMap.put("sw_md5", swMd5);
		updateMap.put("sw_filename", swFileName);
		
		return updateMap;
	}
	
	/**
	 * Reply shape for swupdate; Gson fills sw_version, sw_file_name and sw_md5 straight from the
	 * JSON keys of the same names.
	 */
	public class SWUpdateReturnJson
	{
		private String sw_version;
		private String sw_file_name;
		private String sw_md5;
		
		public SWUpdateReturnJson(String sw_version, String sw_file_name, String sw_md5) {
			super();
			this.sw_version  = sw_version;
			this.sw_file_name  = sw_file_name;
			this.sw_md5  = sw_md5;
		}
		
		public String getSWVersion() {
			return sw_version;
		}
		
		public String getSWFileName()
		{
			return sw_file_name;
		}
		
		public String getSWMd5()
		{
			return sw_md5;
		}
	}
	
	/**
	 * Fetches the list behind the rec endpoint, again with the info=null payload. It never returns
	 * null: network failures, an empty body and a reply without a list key all give an empty list.
	 */
	public List<Map<String, String>> getRecommendUserList()
	{
		List<Map<String, String>> recommendUserList = new ArrayList<Map<String,String>>();
		
		String link = ServerLink + "rec";
		
		String result = null;
		
		try {
			result = Api.GetInfo(link, null);
		} catch (IOException e) {
			e.printStackTrace();
			return recommendUserList;
		} catch (Exception e) {
			e.printStackTrace();
			return recommendUserList;
		}
		
		if (result == null)
		{
			return recommendUserList;
		}
		
		RecommendUserReturnJson recommendReturnJson = gson.fromJson(result, RecommendUserReturnJson.class);
		
		recommendUserList = recommendReturnJson.getList();
		
		// A reply that parses but has no list key leaves getList null, so an empty list is swapped
		// in to keep the non-null result.
		if (recommendUserList == null)
		{
			recommendUserList = new ArrayList<Map<String,String>>();
		}
		
		return recommendUserList;
	}
	
	/**
	 * Reply shape for rec: one key named list holding an array of flat string-to-string objects.
	 */
	public class RecommendUserReturnJson
	{
		private List<Map<String, String>> list;
		
		public RecommendUserReturnJson(List<Map<String, String>> list) {
			super();
			this.list = list;
		}
		
		public List<Map<String ,String>> getList()
		{
			return this.list;
		}
	}
	
	
	/**
	 * Shared converter for every request and reply in this object. As an instance field it is
	 * initialized when the object is built, before any method runs, whatever its position in the
	 * class.
	 */
	private Gson gson = new Gson();
	
	/**
	 * Two-argument login: hashes the plain password, posts user_name and the hash, and maps the
	 * reply status to a result. Status 0 returns the info list from the reply, status -1 returns
	 * null and any other status returns an empty list. A failed request also returns null, so null
	 * alone does not tell a rejected login from a network error.
	 */
	public List<Map<String, String>> login(String user_name, String user_pwd)
	{
		Log.d("login","login");
		List<Map<String, String>> UserList = null;
		String link = ServerLink + "login";
		// MD5Util turns the plain password into its digest string before it leaves the device. The
		// four-argument overload skips this step, so callers must know which form each overload
		// takes.
		user_pwd = MD5Util.getStringMd5(user_pwd);
		// Uses the two-argument LoginJson, so device_id stays null and Gson's default null
		// handling leaves it out of the JSON, while is_china is still written as false; e.g.
		// {"user_name":"u1","user_pwd":"<digest>","is_china":false}.
		LoginJson user = new LoginJson(user_name,user_pwd);
		String userJson = gson.toJson(user);
		String result = null;
		try {
				result = GetInfo(link, userJson);
		} catch (IOException e1) {
			e1.printStackTrace();
			return UserList;
		} catch (Exception e1) {
			e1.printStackTrace();
			return UserList;
		} 
		LoginReturnJson loginStatus = gson.fromJson(result, LoginReturnJson.class);
		int status = loginStatus.getStatus();
		// Status 0 returns the info list exactly as parsed, which may itself be null if the key is
		// absent. Status -1 is collapsed to null, and every other code, e.g. 2, becomes an empty
		// list.
		if (status == 0)
		{
			UserList = loginStatus.getInfo();
		}
		else if (status == -1)
		{
			UserList = null;
		}
		else
		{ 
			UserList = new ArrayList<Map<String, String>>();
		}
		return UserList;
	}
	
	/**
	 * Request body for gettask: user_id as a JSON number and user_pwd as the caller gives it, with
	 * no hashing here.
	 */
	public class GetTaskJson
	{
		private int user_id;
		private String user_pwd;
		
		public GetTaskJson(int user_id, String user_pwd) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
		}
		
		public int getUserId()
		{
			return user_id;
		}
		
		public String getUserPwd()
		{
			return user_pwd;
		}
	}
	
	/**
	 * Reply for gettask: a status code and, for status 0, a task array of flat string maps.
	 */
	public class GetTaskReturnJson
	{
		private int status;
		private List<Map<String, String>> task;
		
		public GetTaskReturnJson(int status) {
			super();
			this.status = status;
		}
		
		public GetTaskReturnJson(int status, List<Map<String, String>> task) {
			super();
			this.status = status;
			this.task = task;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public List<Map<String, String>> getTask()
		{
			return task;
		}
	}
	
	/**
	 * Fetches the task list for a user. It returns the server's task list only on status 0, and
	 * null for any other status, an empty or unparsable reply, or a failed request.
	 */
	public List<Map<String, String>> getTask(int user_id, String user_pwd)
	{
		List<Map<String, String>> task = null;
		
		String id = "gettask";
		String link = ServerLink + id;
		
		GetTaskJson json = new GetTaskJson(user_id, user_pwd);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return task;
		}catch (Exception e1) {
			e1.printStackTrace();
			return task;
		}
		
		GetTaskReturnJson getReturnJson = gson.fromJson(result, GetTaskReturnJson.class);
		
		// Gson returns null for a null or empty input string, which is what an empty reply body
		// produces here.
		if (getReturnJson == null)
		{
			return task;
		}
		
		int status = getReturnJson.getStatus();
		
		if (status == 0)
		{
			task = getReturnJson.getTask();
		}
		return task;
	}
	
	/**
	 * Four-argument login, which adds the device id and the is_china flag and sends user_pwd
	 * exactly as passed. When the request throws, it returns a one-entry marker list holding
	 * failed=yes. It returns null when the body is empty or the status is -1. Otherwise it returns
	 * the info list on status 0 or an empty list for other codes.
	 */
	public List<Map<String, String>> login(String user_name, String user_pwd, String device_id, boolean is_china)
	{
		String id = "login";
		
		Log.d("login","4parameter");
		
		String link = ServerLink + id;	
		
		// All four values are serialized; a null device_id is dropped from the JSON, while
		// is_china is always present as true or false.
		LoginJson loginJson = new LoginJson(user_name,user_pwd, device_id, is_china);
		String loginJsonString = gson.toJson(loginJson);
		
		// Marker list returned when the request itself fails
		List<Map<String, String>> UserList = new ArrayList<Map<String, String>>();
		// Callers recognise a transport failure by finding the key failed in the first entry; no
		// server reply can produce this list.
		Map<String, String> error = new HashMap<String, String>();
		error.put("failed", "yes");
		UserList.add(error);
		
		String result = null;
		try {
				result = GetInfo(link, loginJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return UserList;
		}catch (Exception e1) {
			e1.printStackTrace();
			return UserList;
		}
		
		if (result == null)
		{
			return null;
		}
		LoginReturnJson loginStatus = gson.fromJson(result, LoginReturnJson.class);
		
		int status = loginStatus.getStatus();
		// Drops the marker list before the status mapping, so a parsed reply never returns it;
		// e.g. status 0 yields the info list, -1 yields null and 5 yields an empty list.
		UserList = null;
		if (status == 0)
		{
			UserList = loginStatus.getInfo();
		}
		else if (status == -1)
		{
			UserList = null;
		}
		else 
		{
			UserList = new ArrayList<Map<String, String>>();
		}
		return UserList;
	}
	
	/**
	 * Request body for both login overloads. Gson writes user_name, user_pwd, device_id and
	 * is_china as keys and leaves out any string field that is null.
	 */
	class LoginJson
	{
		private String user_name;
		private String user_pwd;
		private String device_id;
		private boolean is_china;
		
		
		public LoginJson(String user_name, String user_pwd, String device_id, boolean is_china)
		{
			super();
			this.user_name = user_name;
			this.user_pwd = user_pwd;
			this.device_id = device_id;
			this.is_china = is_china;
		}
		
		public LoginJson(String user_name, String user_pwd) {
			super();
			this.user_name = user_name;
			this.user_pwd = user_pwd;
		}
		
		public String getUser_Name()
		{
			return user_name;
		}
		
		public boolean getIs_China()
		{
			return is_china;
		}
		
		public String getDeviceId()
		{
			return device_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
	}
	
	/**
	 * Reply for login: a status plus an info array of flat string maps, which only the status-0
	 * branches read.
	 */
	class LoginReturnJson
	{
		private int status;
		private List<Map<String, String>> info;
		
		public LoginReturnJson(int status)
		{
			super();
			this.status = status;
		}
		
		public LoginReturnJson(int status, List<Map<String, String>> info) {
			super();
			this.status = status;
			this.info = info;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public List<Map<String, String>> getInfo()
		{
			return info;
		}
	}
	
	
	/**
	 * Asks checkemail about one address and returns the server's status unchanged. It returns -99
	 * for an IOException such as a timeout and -98 for any other exception.
	 */
	public int checkEmail(String user_email)
	{
		System.out.println("CheckEmail");
		String id = "checkemail";
		String link = ServerLink + id;	
		
		EmailJson emailJson = new EmailJson(user_email);
		String emailJsonString = gson.toJson(emailJson);
		
		String sResponseJson = null;
		try {
					sResponseJson = GetInfo(link, emailJsonString);
			} catch (IOException e1) {
				e1.printStackTrace();
				return -99;
			}catch (Exception e1) {
				e1.printStackTrace();
				return -98;
			}
		StatusJson emailStatus = gson.fromJson(sResponseJson, StatusJson.class);
		return emailStatus.getStatus();
	}
	
	/**
	 * Generic reply holding only a status integer. Many endpoints here parse into it because their
	 * reply needs nothing else.
	 */
	class StatusJson
	{
		private int status;
		
		public StatusJson(int status)
		{
			super();
			this.status = status;
		}
		public int getStatus()
		{
			return status;
		}
	}
	
	/**
	 * Request body for checkemail: a single user_email key.
	 */
	class EmailJson
	{
		private String user_email;
		
		public EmailJson(String user_email)
		{
			super();
			this.user_email = user_email;
		}
		
		public String getUser_Email()
		{
			return user_email;
		}
	}
	
	/**
	 * Same pattern as checkEmail, sent to checkuser. Here an empty or unparsable body also yields
	 * -99, the same value as an IOException.
	 */
	public int checkUser(String user_name)
	{
		System.out.println("CheckUser");
		String id = "checkuser";
		String link = ServerLink + id;	
		UserJson user = new UserJson(user_name);
		String userJson = gson.toJson(user);
		String result = null;
		try {
				result = GetInfo(link, userJson);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		StatusJson userStatus = gson.fromJson(result, StatusJson.class);
		int sres = -99;
		if (userStatus != null) {
			sres = userStatus.getStatus();
		}
		return sres;
	}
	
	/**
	 * Request body holding only user_name; both checkuser and searchuser send it.
	 */
	class UserJson 
	{
		private String user_name;

		public UserJson(String user_name) {
			super();
			this.user_name = user_name;
		}

		public String getUser_name() {
			return user_name;
		}
		
		
	}
	
	/**
	 * Request body holding only user_id as a number; getaliasname, getusername, getuserpwd and
	 * getheadimage all reuse it.
	 */
	class UserIdJson
	{
		private int user_id;

		public UserIdJson(int user_id) {
			super();
			this.user_id = user_id;
		}
		
		public int getUser_Id() {
			return user_id;
		}
	}
	/**
	 * Returns the user's alias as a string, or the status code as text when the status is not 0,
	 * or "-99"/"-98" when the request throws. Callers always get a string and must compare it
	 * against these numeric forms; e.g. status 3 gives "3".
	 */
	public String getAliasName(int user_id)
	{
		System.out.println("GetAliasName");
		String id = "getaliasname";
		String link = ServerLink + id;
		UserIdJson user_id_Json = new UserIdJson(user_id);
		String user_id_Json_String = gson.toJson(user_id_Json);
		
		String result = null;
		try {
				result = GetInfo(link, user_id_Json_String);
		} catch (IOException e1) {
			e1.printStackTrace();
			return "-99";
		}catch (Exception e1) {
			e1.printStackTrace();
			return "-98";
		}
		
		getAliasNameReturnJson getInfo = gson.fromJson(result, getAliasNameReturnJson.class);
		
		if (getInfo.getStatus() == 0)
		{
			return getInfo.getUser_Alias_Name();
		}
		else
		{
			// String concatenation converts the int, so status -1 becomes "-1".
			return ""+getInfo.getStatus();
		}
	}
	
	/**
	 * Reply for getaliasname: status and user_alias_name.
	 */
	class getAliasNameReturnJson
	{
		private int status;
		private String user_alias_name;
		
		public getAliasNameReturnJson(int status) {
			super();
			this.status = status;
		}
		
		public getAliasNameReturnJson(int status, String user_alias_name) {
			super();
			this.status = status;
			this.user_alias_name  = user_alias_name;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public String getUser_Alias_Name()
		{
			return user_alias_name;
		}
	}
	
	/**
	 * Same contract as getAliasName, for the getusername endpoint. It returns the name on status
	 * 0, otherwise the status as text, "-99" for an IOException and "-98" for other exceptions.
	 */
	public String getUser_Name(int user_id)
	{
		String id = "getusername";
		String link = ServerLink + id;
		UserIdJson user_id_Json = new UserIdJson(user_id);
		String user_id_Json_String = gson.toJson(user_id_Json);
		
		String result = null;
		try {
				result = GetInfo(link, user_id_Json_String);
		} catch (IOException e1) {
			e1.printStackTrace();
			return "-99";
		}catch (Exception e1) {
			e1.printStackTrace();
			return "-98";
		}
		
		getNameReturnJson getInfo = gson.fromJson(result, getNameReturnJson.class);
		int status = getInfo.getStatus();
		if (status == 0)
		{
			return getInfo.getUser_name();
		}
		else
		{
			return ""+status;
		}
	}
	
	/**
	 * Reply for getusername: status and user_name.
	 */
	class getNameReturnJson
	{
		private int status;
		private String user_name;
		
		public getNameReturnJson(int status) {
			super();
			this.status = status;
		}
		
		public getNameReturnJson(int status, String user_name) {
			super();
			this.status = status;
			this.user_name  = user_name;
		}
		
		public int getStatus()
		{
			return status;
		}
	
		public String getUser_name()
		{
			return user_name;
		}
	}
	
	
	/**
	 * Request body pairing user_id and user_pwd. getuseremail, getfriendlist and
	 * getrecommendfriendlist use it, the last one with a hashed password.
	 */
	class User_IdandUser_PwdJson
	{
		private int user_id;
		private String user_pwd;
		
		public User_IdandUser_PwdJson(int user_id, String user_pwd) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
		}
		
		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
	}
	
	/**
	 * Returns the account email on status 0 and otherwise the status as a string, with "-99" and
	 * "-98" for a thrown IOException or other exception. The password is sent exactly as passed.
	 */
	public String getUser_Email(int user_id, String user_pwd)
	{
		String id = "getuseremail";
		String link = ServerLink + id;
		User_IdandUser_PwdJson userIDAndPwd = new User_IdandUser_PwdJson(user_id, user_pwd);
		String userIDAndPwdJson = gson.toJson(userIDAndPwd);
		
		String result = null;
		try {
				result = GetInfo(link, userIDAndPwdJson);
		} catch (IOException e1) {
			e1.printStackTrace();
			return "-99";
		}catch (Exception e1) {
			e1.printStackTrace();
			return "-98";
		}
		
		getUserEmailRetrunJson user_Email = gson.fromJson(result, getUserEmailRetrunJson.class);
		int status = user_Email.getStatus();
		if (status == 0)
		{
			return user_Email.getUser_Email();
		}
		else
		{
			return ""+status;
		}
	}
	
	/**
	 * Reply for getuseremail: status and user_email.
	 */
	class getUserEmailRetrunJson
	{
		private int status;
		private String user_email;
		
		public getUserEmailRetrunJson(int status, String user_email) 
		{
			super();
			this.status = status;
			this.user_email = user_email;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public String getUser_Email()
		{
			return user_email;
		}
	}
	
	/**
	 * Fetches the stored password value for a user id and returns it on status 0. Otherwise it
	 * returns the status as text, or "-99"/"-98" on thrown exceptions; only the id is sent.
	 */
	public String getUser_pwd(int user_id)
	{
		System.out.println("GetUser_PWD");
		String id = "getuserpwd";
		String link = ServerLink + id;
				
		UserIdJson userToJson = new UserIdJson(user_id);
		String userToJsonString = gson.toJson(userToJson);
		String result = null;
		try {
				result = GetInfo(link, userToJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return "-99";
		}catch (Exception e1) {
			e1.printStackTrace();
			return "-98";
		}
		
		getPwdReturnJson getInfo = gson.fromJson(result, getPwdReturnJson.class);
		
		int status = getInfo.getStatus();
		if (status == 0)
		{
			return getInfo.getUser_Pwd();
		}
		else
		{
			return ""+status;
		}
	}
	
	/**
	 * Reply for getuserpwd: status and user_pwd.
	 */
	class getPwdReturnJson
	{
		private int status;
		private String user_pwd;
		
		public getPwdReturnJson(int status) {
			super();
			this.status = status;
		}
		public getPwdReturnJson(int status, String user_pwd) {
			super();
			this.status = status;
			this.user_pwd  = user_pwd;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
	}
	
	/**
	 * Posts the old and new password values unchanged to modifyuserpwd and returns the server
	 * status. It returns -99 on an IOException and -98 on other exceptions.
	 */
	public int modifyUser_Pwd(int user_id, String user_pwd, String user_new_pwd)
	{
		System.out.println("ModifyUser_PWD");
		String id = "modifyuserpwd";
		String link = ServerLink + id;
		
		modifyPwdJson modJson = new modifyPwdJson(user_id, user_pwd, user_new_pwd);
		String modJsonString = gson.toJson(modJson);
		
		String result = null;
		try {
				result = GetInfo(link, modJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		StatusJson sInfo = gson.fromJson(result, StatusJson.class);
		int sInfoStatus = sInfo.getStatus();
		return sInfoStatus;
	}
	
	/**
	 * Request body with the keys user_id, user_pwd and user_new_pwd.
	 */
	class modifyPwdJson 
	{
		
		private int user_id;
		private String user_pwd;
		private String user_new_pwd;
		
		public modifyPwdJson(int user_id, String user_pwd, String user_new_pwd) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.user_new_pwd = user_new_pwd;
		}

		public int getUser_id() {
			return user_id;
		}

		public String getUser_pwd() {
			return user_pwd;
		}

		public String getUser_new_pwd() {
			return user_new_pwd;
		}
		
	}
	
	/**
	 * Sets a new alias and returns the server status. It returns -99 or -98 for thrown exceptions
	 * and -1 when the body is empty or does not parse.
	 */
	public int modifyUser_Alias_Name(int user_id, String user_alias_name)
	{
		String id = "modifyuseraliasname";
		String link = ServerLink + id;
		
		modifyUser_Alias_NameJson modJson = new modifyUser_Alias_NameJson(user_id, user_alias_name);
		String modJsonString = gson.toJson(modJson);
		
		String result = null;
		try {
				result = GetInfo(link, modJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		StatusJson sInfo = gson.fromJson(result, StatusJson.class);
		int sInfoStatus = -1;
		
		if (sInfo != null) {
			sInfoStatus = sInfo.getStatus();
		}
		return sInfoStatus;
	}

	/**
	 * Request body for modifyuseraliasname: user_id and user_alias_name.
	 */
	class modifyUser_Alias_NameJson
	{
		private int user_id;
		private String user_alias_name;
		
		public modifyUser_Alias_NameJson(int user_id, String user_alias_name) {
			super();
			this.user_id = user_id;
			this.user_alias_name = user_alias_name;
		}
		
		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Alias_Name()
		{
			return user_alias_name;
		}
	}
	
	/**
	 * Request body shape with the keys user_id and user_gcm_id.
	 */
	class modifygcmIdJson
	{
		private int user_id;
		private String user_gcm_id;
		
		public modifygcmIdJson(int user_id, String user_gcm_id) {
			super();
			this.user_id = user_id;
			this.user_gcm_id = user_gcm_id;
		}
		
		public int getUser_id()
		{
			return user_id;
		}
		
		public String getUser_gcm_id()
		{
			return user_gcm_id;
		}
		
	}
	
	
	/**
	 * Creates an account: hashes the password, tags the request with user_type fixed at 1 and
	 * returns the server status. It returns -99 on an IOException or an unparsable reply and -98
	 * on other exceptions.
	 */
	public int Register(String user_name, String user_pwd, String user_email, String device_id)
	{
		String id = "register";
		String link = ServerLink + id;
		int user_type_id = 1;
		// Applies the same MD5Util digest as the two-argument login, so both send the same form of
		// the password for the same plain input.
		user_pwd = MD5Util.getStringMd5(user_pwd);
		
		RegisterJson json = new RegisterJson(user_name, user_pwd, user_email, device_id, user_type_id);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		StatusJson registerStatus = gson.fromJson(result, StatusJson.class);
		
		if (registerStatus == null)
		{
			return -99;
		}
		
		int status = registerStatus.getStatus();
		return status;
	}
	
	/**
	 * Request body for register; the JSON key is user_type, not user_type_id.
	 */
	public class RegisterJson
	{
		private String user_name;
		private String user_pwd;
		private String user_email;
		private String device_id;
		private int user_type;
		
		public RegisterJson(String user_name, String user_pwd, String user_email, String device_id, int user_type) {
			super();
			this.user_name = user_name;
			this.user_pwd = user_pwd;
			this.user_email = user_email;
			this.device_id = device_id;
			this.user_type = user_type;
		}
		
		public String getUserName()
		{
			return user_name;
		}
		
		public String getUserPwd()
		{
			return user_pwd;
		}
		
		public String getUserEmail()
		{
			return user_email;
		}
		
		public String getDeviceId()
		{
			return device_id;
		}
		
		public int getUserType()
		{
			return user_type;
		}
	}

	/**
	 * Request body for invitefriend: user_id, user_pwd and friend_user_id.
	 */
	class inviteFriendJson
	{
		private int user_id;
		private String user_pwd;
		private int friend_user_id;
		
		public inviteFriendJson(int user_id, String user_pwd, int friend_user_id) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.friend_user_id = friend_user_id;
		}
		
		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
		
		public int getFriend_User_Id()
		{
			return friend_user_id;
		}
	}
	
	/**
	 * Sends a friend invitation and returns the server status, -99 for an IOException and -98 for
	 * other exceptions.
	 */
	public int inviteFriend(int user_id, String user_pwd, int friend_user_id)
	{
		System.out.println("InviteFriend");
		String id = "invitefriend";
		String link = ServerLink + id;
		inviteFriendJson inviteJson = new inviteFriendJson(user_id, user_pwd, friend_user_id);
		String inviteJsonString = gson.toJson(inviteJson);
		String result = null;
		try {
				result = GetInfo(link, inviteJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		return getJson.getStatus();
	}
	
	/**
	 * Request body shared by acceptfriend and rejectfriend. The keys are my_user_id, my_user_pwd
	 * and your_user_id, so the caller's own id goes first.
	 */
	class AcceptRejectFriendJson
	{
		private int my_user_id;
		private String my_user_pwd;
		private int your_user_id;
		
		public AcceptRejectFriendJson(int my_user_id, String my_user_pwd, int your_user_id) {
			super();
			this.my_user_id = my_user_id;
			this.my_user_pwd = my_user_pwd;
			this.your_user_id = your_user_id;
		}
		
		public int getMy_User_Id()
		{
			return my_user_id;
		}
		
		public String getMy_User_Pwd()
		{
			return my_user_pwd;
		}
		
		public int getYour_User_Id()
		{
			return your_user_id;
		}
	}


	/**
	 * Accepts a friend request; every failure, whether thrown or an unparsable reply, returns -1.
	 */
	public int acceptFriend(int my_user_id, String my_user_pwd, int your_user_id)
	{
		System.out.println("AcceptFriend");
		int status = -1;
		String id = "acceptfriend";
		String link = ServerLink + id;
		
		AcceptRejectFriendJson acceptFrindJson = new AcceptRejectFriendJson(my_user_id, my_user_pwd, your_user_id);
		String acceptFriendJsonString = gson.toJson(acceptFrindJson);
		
		String result = null;
		try {
				result = GetInfo(link, acceptFriendJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return status;
		}catch (Exception e1) {
			e1.printStackTrace();
			return status;
		}
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		if (getJson != null) {
			status = getJson.getStatus();
		}
		return status;
	}
	
	/**
	 * Rejects a friend request and returns the server status, -99 for an IOException and -98 for
	 * other exceptions.
	 */
	public int rejectFriend(int my_user_id, String my_user_pwd, int your_user_id)
	{
		System.out.println("RejectFriend");
		String id = "rejectfriend";
		String link = ServerLink + id;
		
		AcceptRejectFriendJson rejectFriendJson = new AcceptRejectFriendJson(my_user_id, my_user_pwd, your_user_id);
		String rejectFriendJsonString = gson.toJson(rejectFriendJson);
		
		String result = null;
		try {
				result = GetInfo(link, rejectFriendJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		StatusJson json = gson.fromJson(result, StatusJson.class);
		
		return json.getStatus();
	}
	
	/**
	 * Request body for setremarks: the caller's id and password, the friend's id and the remark
	 * text.
	 */
	class SetRemarksJson
	{
		private int user_id;
		private String user_pwd;
		private int friend_user_id;
		private String remarks;
		
		public SetRemarksJson(int user_id, String user_pwd, int  friend_user_id, String remarks) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.friend_user_id = friend_user_id;
			this.remarks = remarks;
		}
		
		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
		
		public int getFriend_User_Id()
		{
			return friend_user_id;
		}
		
		public String getRemarks()
		{
			return remarks;
		}
	}
	
	/**
	 * Stores a remark for a friend and returns the server status. It returns -1 for any thrown
	 * exception or an empty or unparsable reply.
	 */
	public int setRemarks(int user_id, String user_pwd, int friend_user_id, String remarks)
	{
		String id = "setremarks";
		String link = ServerLink + id;
		
		SetRemarksJson json = new SetRemarksJson(user_id, user_pwd, friend_user_id, remarks);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -1;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -1;
		}
		
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		if (getJson == null) {
			return -1;
		}else{
			return getJson.getStatus();
		}
	}
	
	/**
	 * Request body for setfriendstatus; its status key carries the value being set, not a reply
	 * code.
	 */
	class SetFriendStatusJson
	{
		private int user_id;
		private String user_pwd;
		private int friend_user_id;
		private int status;
		
		public SetFriendStatusJson(int user_id, String user_pwd, int  friend_user_id, int status) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.friend_user_id = friend_user_id;
			this.status = status;
		}
		
		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
		
		public int getFriend_User_Id()
		{
			return friend_user_id;
		}
		
		public int getStatus()
		{
			return status;
		}
	}
	/**
	 * Sets a status value on a friendship and returns the reply status. It returns -1 for any
	 * exception or an empty or unparsable reply.
	 */
	public int setFriendStatus(int user_id, String user_pwd, int friend_user_id, int status)
	{
		System.out.println("SetFriendStatus");
		String id = "setfriendstatus";
		String link = ServerLink + id;
		SetFriendStatusJson json = new SetFriendStatusJson(user_id, user_pwd, friend_user_id, status);
		String jsonString = gson.toJson(json);
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -1;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -1;
		}
		
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		if (getJson == null) {
			return -1;
		}else{
			return getJson.getStatus();
		}
	}
	
	/**
	 * Looks up one user by name and flattens the single hit into three one-entry maps in a fixed
	 * order: user_id, user_alias, head_image. A non-zero status yields an empty list and a thrown
	 * exception yields null. E.g. {"status":0,"user_id":7,"user_alias_name":"A","head_image":1}
	 * becomes [{user_id=7},{user_alias=A},{head_image=true}].
	 */
	public List<Map<String, String>> searchUser(String user_name)
	{
		String id = "searchuser";
		String link = ServerLink + id;
		
		List<Map<String, String>> resList = null;
		
		UserJson userNameJson = new UserJson(user_name);
		String userNameJsonString = gson.toJson(userNameJson);

		String result = null;
		try {
				result = GetInfo(link, userNameJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return resList;
		}catch (Exception e1) {
			e1.printStackTrace();
			return resList;
		}
		searchUserReturnJson getJson = gson.fromJson(result, searchUserReturnJson.class);
		
		int status = getJson.getStatus();
		if (status == 0)
		{
			resList = new  ArrayList<Map<String,String>>();
			Map<String, String> user_id = new HashMap<String, String>();
			// The numeric id is turned into its decimal text so that all map values stay strings.
			user_id.put("user_id", ""+getJson.getUser_id());
			resList.add(user_id);
			
			Map<String, String> user_alias = new HashMap<String, String>();
			user_alias.put("user_alias", getJson.getUser_alias_name());
			resList.add(user_alias);
			
			Map<String, String> head_image = new HashMap<String, String>();
			// hasHeadImage turns the reply's integer into a boolean, written as the text true or
			// false.
			head_image.put("head_image", ""+getJson.hasHeadImage());
			resList.add(head_image);
			return resList;
		}
		else
		{
			// Any status other than 0 gives an empty list, so callers check the size rather than
			// null to detect a miss.
			resList = new  ArrayList<Map<String,String>>();
			return resList;
		}
			
	}
	
	/**
	 * Reply for searchuser: a status plus the found user's id, alias and a head_image integer
	 * flag.
	 */
	class searchUserReturnJson
	{
		private int status;
		private int user_id;
		private String user_alias_name; 
		private int head_image;
		
		public searchUserReturnJson(int status) {
			super();
			this.status = status;
		}
		
		public searchUserReturnJson(int status, int user_id, String user_alias_name, int head_image) {
			super();
			this.status = status;
			this.user_id = user_id;
			this.user_alias_name = user_alias_name;
			this.head_image = head_image;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public int getUser_id()
		{
			return user_id;
		}
		
		public String getUser_alias_name()
		{
			return user_alias_name;
		}
		
		/**
		 * Only the value 1 counts as having an image; 0 or 2 both read as false.
		 */
		public boolean hasHeadImage()
		{
			return head_image == 1;
		}
	}

	/**
	 * Request body for recommendfriend: user_id and user_pwd as given.
	 */
	public class GetRecommendFriendJson
	{
		private int user_id;
		private String user_pwd;
		
		public GetRecommendFriendJson(int user_id, String user_pwd) {
			super();
			this.user_id = user_id;
			this.user_pwd  = user_pwd;
		}
		
		public int getUser_id()
		{
			return user_id;
		}
		
		public String getUser_pwd()
		{
			return user_pwd;
		}
	}
	
	/**
	 * Reply for recommendfriend: a status plus a users array of flat string maps.
	 */
	public class GetRecommendFriendReturnJson
	{
		private int status;
		private List<Map<String, String>> users;
		
		public GetRecommendFriendReturnJson(int status) {
			super();
			this.status = status;
		}
		
		public GetRecommendFriendReturnJson(int status, List<Map<String, String>> users) {
			super();
			this.status = status;
			this.users  = users;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public List<Map<String, String>> getUsers()
		{
			return users;
		}
	}
	
	/**
	 * Fetches recommended friends from getrecommendfriendlist, sending the MD5 digest of the
	 * password. It returns the users list on status 0 and null otherwise, including after a failed
	 * request.
	 */
	public List<Map<String, String>> getRecommendFriendList(int user_id, String user_pwd)
	{
		System.out.println("GetRecommendFriendList");
		List<Map<String, String>> recommentFriendList = null;
		
		String id = "getrecommendfriendlist";
		String link = ServerLink + id;
		
		String user_pwd_md5 = MD5Util.getStringMd5(user_pwd);
		
		User_IdandUser_PwdJson upJson = new User_IdandUser_PwdJson(user_id, user_pwd_md5);
		String upJsonString = gson.toJson(upJson);
		
		String result = null;
		// The catch blocks only log, so a thrown request leaves result null and control falls
		// through to parsing. Gson turns that null into a null object, and the method returns
		// null.
		try {
				result = GetInfo(link, upJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println("GetRecommendFriendList ERROR 99");
		}catch (Exception e1) {
			e1.printStackTrace();
			System.out.println("GetRecommendFriendList ERROR 98");
		}
		
		listJson getFriendReturnJson = gson.fromJson(result, listJson.class);
		
		if (getFriendReturnJson != null && getFriendReturnJson.getStatus() == 0)
		{
			recommentFriendList = getFriendReturnJson.getUsers();
		}
		return recommentFriendList;
	}
	
	
	/**
	 * Fetches the friend list with the password as given. A thrown request gives null, while a
	 * non-zero status or an empty or unparsable reply gives an empty list, so null here means only
	 * a transport failure.
	 */
	public List<Map<String, String>> getFriendList(int user_id, String user_pwd)
	{
		System.out.println("GetFriendList");
		List<Map<String, String>> FriendList = null;
		String id = "getfriendlist";
		String link = ServerLink + id;
		
		User_IdandUser_PwdJson upJson = new User_IdandUser_PwdJson(user_id, user_pwd);
		String upJsonString = gson.toJson(upJson);
		
		String result = null;
		try {
				result = GetInfo(link, upJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println("GetFriendList ERROR 99");
			return FriendList;
		}catch (Exception e1) {
			e1.printStackTrace();
			System.out.println("GetFriendList ERROR 98");
			return FriendList;
		}
		
		listJson getFriendReturnJson = gson.fromJson(result, listJson.class);
		if (getFriendReturnJson != null)
		{
			if (getFriendReturnJson.getStatus() == 0)
			{
				Log.e("GetFriendList", getFriendReturnJson.getUsers().toString());
				// Returns the server's list reference as parsed; it is not copied.
				FriendList = getFriendReturnJson.getUsers();
			}
			else 
			{
				FriendList = new ArrayList<Map<String, String>>();
			}
		}
		else
		{
			FriendList = new ArrayList<Map<String, String>>();
		}
		return FriendList;
	}
	
	
	/**
	 * Reply shape shared by getfriendlist and getrecommendfriendlist: a status plus a users array.
	 */
	class listJson
	{
		private int status;
		private List<Map<String, String>> users;
		
		public listJson(int status, List<Map<String, String>> users) {
			super();
			this.status = status;
			this.users = users;
		}

		public listJson(int status) {
			super();
			this.status = status;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public List<Map<String, String>> getUsers()
		{
			return users;
		}
	}
	/**
	 * Deletes a friend and returns the server status. It returns -1 for any exception or an empty
	 * or unparsable reply.
	 */
	public int deleteFriend(int user_id, String user_pwd, int delete_user_id)
	{
		int def = -1;
		String id = "deletefriend";
		String link = ServerLink + id;
		
		deleteFriendJson delJson = new deleteFriendJson(user_id, user_pwd, delete_user_id);
		String delJsonString = gson.toJson(delJson);
		
		String result = null;
		try {
				result = GetInfo(link, delJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return def;
		}catch (Exception e1) {
			e1.printStackTrace();
			return def;
		}
		
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		if (getJson != null) {
			def = getJson.getStatus();
		}	
		return def;
	}
	
	/**
	 * Request body for deletefriend: user_id, user_pwd and delete_user_id.
	 */
	class deleteFriendJson
	{
		private int user_id;
		private String user_pwd;
		private int delete_user_id;
		
		public deleteFriendJson(int user_id, String user_pwd, int delete_user_id) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.delete_user_id = delete_user_id;
		}
		
		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
		
		public int getDelete_User_Id()
		{
			return delete_user_id;
		}
	}
	
	/**
	 * Request body with the keys user_id, user_pwd, server_id, a string task_id and a user_ids
	 * number array.
	 */
	class CreateInviteTaskJson
	{
		private int user_id;
		private String user_pwd;
		private int server_id;
		private String task_id;
		private List<Integer> user_ids;
		
		public CreateInviteTaskJson(int user_id, String user_pwd, int server_id,
				String task_id, List<Integer> user_ids) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.server_id = server_id;
			this.task_id = task_id;
			this.user_ids = user_ids;
		}

		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
		
		public int getServer_Id()
		{
			return server_id;
		}
		
		public String getTask_Id()
		{
			return task_id;
		}
		
		public List<Integer> getUser_Ids()
		{
			return user_ids;
		}
	}
	
	
	/**
	 * Request body for createnewtask. Besides the credentials it carries the invitee ids as a JSON
	 * number array, plus isChineseUser, inviteMode, deviceId, url and task_info, each keyed by its
	 * field name.
	 */
	public class CreateNewTaskJson
	{
		private int user_id;
		private String user_pwd;
		private List<Integer> inviteUsers;
		private boolean isChineseUser;
		private String inviteMode;
		private String deviceId;
		private String url;
		private String task_info;
		
		public CreateNewTaskJson(int user_id, String user_pwd, List<Integer> inviteUsers, boolean isChineseUser, String inviteMode, String deviceId, String url, String task_info) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.inviteUsers = inviteUsers;
			this.isChineseUser = isChineseUser;
			this.inviteMode = inviteMode;
			this.deviceId = deviceId;
			this.url = url;
			this.task_info = task_info;
		}
		
		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
		
		public List<Integer> getInviteUsers()
		{
			return inviteUsers;
		}
		
		public boolean getIsChineseUser()
		{
			return isChineseUser;
		}
		
		public String getInviteMode()
		{
			return inviteMode;
		}
		
		public String getDeviceId()
		{
			return deviceId;
		}
		
		public String getUrl()
		{
			return url;
		}
		
		public String getTaskInfo()
		{
			return task_info;
		}
	}
	
	/**
	 * Reply for createnewtask: a status and a url string, which createNewTask returns on status 0.
	 */
	class CreateTaskReturnJson
	{
		private int status;
		private String url;
		
		public CreateTaskReturnJson(int status, String url)
		{
			super();
			this.status = status;
			this.url = url;
		}
		
		public int getStatus()
		{
			return status;
		}
		public String getUrl(){
			return url;
		}
		
		
	}
	
	/**
	 * Uploads a head image: reads the whole file into memory, attaches its MD5 digest and posts
	 * both with the credentials to modifyheadimage. It returns the server status, -99 for an
	 * IOException or an empty or unparsable reply, and -98 for other exceptions.
	 */
	public int sendHeadImage(int user_id, String user_pwd, File f)
	{
		// fileToBytes returns null when the file cannot be opened or read.
		byte[] picture = fileToBytes(f);
		
		String link = ServerLink + "modifyheadimage";
		
		// The digest covers exactly the bytes placed in the b field of the request.
		String picture_md5 = MD5Util.getMd5(picture);
		sendPictureJson json = new sendPictureJson(user_id, user_pwd, picture, picture_md5);
		
		// A local Gson shadows the shared field here; both are default instances and convert these
		// classes the same way.
		Gson gson = new Gson();

		// Gson writes the byte array as a JSON array of numbers, one per byte from -128 to 127.
		// The body is therefore several times larger than the file even before URL encoding.
		String jsonString = gson.toJson(json);
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		if (getJson == null) {
			return -99;
		}
		return getJson.getStatus();
	}
	
	/**
	 * Request body for modifyheadimage: the credentials, the raw image bytes under key b and their
	 * digest under md5.
	 */
	class sendPictureJson
	{
		private int user_id;
		private String user_pwd;
		private byte[] b;
		private String md5;
		
		public sendPictureJson(int user_id, String user_pwd, byte[] b, String md5) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.b = b;
			this.md5 = md5;
		}
		
		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
		
		public byte[] getByte()
		{
			return b;
		}
		
		public String getMd5()
		{
			return md5;
		}
	}
	
	/**
	 * Request body for addnewtasktime: the credentials, an integer task_id and a days count.
	 */
	class AddNewTaskTimeJson
	{
		private int user_id;
		private String user_pwd;
		private int task_id;
		private int days;
		
		public AddNewTaskTimeJson(int user_id, String user_pwd, int task_id, int days) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.task_id = task_id;
			this.days = days;
		}
		
		public int getUserId()
		{
			return user_id;
		}
		
		public String getUserPwd()
		{
			return user_pwd;
		}
		
		public int getTaskId()
		{
			return task_id;
		}
		
		public int getDays()
		{
			return days;
		}
	}
	
	/**
	 * Sends addnewtasktime with the given task id and day count and returns the server status. It
	 * returns -99 for an IOException and -98 for other exceptions.
	 */
	public int addNewTaskTime(int user_id, String user_pwd, int task_id, int days)
	{
		String id = "addnewtasktime";
		String link = ServerLink + id;
		
		AddNewTaskTimeJson json = new AddNewTaskTimeJson(user_id, user_pwd, task_id, days);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		return getJson.getStatus();
	}
	
	/**
	 * Logs the user out on the server and returns its status, -99 for an IOException and -98 for
	 * other exceptions.
	 */
	public int logout(int user_id, String user_pwd)
	{
		System.out.println("Logout");
		String id = "logout";
		String link = ServerLink + id;	
		
		LogoutJson sendJson = new LogoutJson(user_id, user_pwd);
		String sendJsonString = gson.toJson(sendJson);

		String result = null;
		try {
				result = GetInfo(link, sendJsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		StatusJson logoutStatus = gson.fromJson(result, StatusJson.class);

		return   logoutStatus.getStatus();
	}
	
	/**
	 * Request body for logout: user_id and user_pwd.
	 */
	class LogoutJson
	{
		private int user_id;
		private String user_pwd;
		
		public LogoutJson(int user_id, String user_pwd) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
		}
		
		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
	}
	
	/**
	 * Requests a password reset for a user id and returns the server status, -99 for an
	 * IOException and -98 for other exceptions.
	 */
	public int resetPassWord(int user_id)
	{
		String id = "resetpwd";
		String link = ServerLink + id;
		
		ResetPassWordJson json = new ResetPassWordJson(user_id);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		return getJson.getStatus();
	}
	
	/**
	 * Request body for resetpwd: only user_id.
	 */
	class ResetPassWordJson
	{
		private int user_id;
		
		public ResetPassWordJson(int user_id) {
			super();
			this.user_id = user_id;
		}
		
		public int getUserId()
		{
			return user_id;
		}
	}
	
	// Posts the JSON as form field "info", URL-encoded, and returns the first line of the response
	private static String GetInfo(String url, String info) throws Exception, IOException
	{
		// Example: the payload {"user_id":5} becomes info=%7B%22user_id%22%3A5%7D. URLEncoder
		// escapes braces, quotes and colons but leaves letters, digits and the underscore as they
		// are.
		String send_data = "info="+URLEncoder.encode(String.valueOf(info), "UTF-8");
		URL send_url = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) send_url.openConnection();
        // Output has to be enabled before getOutputStream is called, or that call throws.
        conn.setDoOutput(true);
        conn.setConnectTimeout(ConnectTimeOut);
        conn.setReadTimeout(ReadTimeOut);
        conn.setRequestMethod("POST");
        // The body is written as UTF-8, but URL encoding leaves only ASCII characters, so the
        // charset does not change the bytes sent.
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
        out.write(send_data);
        out.flush();
        // Closing the writer completes the request body, and only then is the response code read.
        out.close();
        // getResponseCode waits for the server's answer, and the code is only logged. An HTTP
        // error status shows up as an IOException from getInputStream on the next line.
        int result = conn.getResponseCode();
        Log.d("HttpConnect", "Result:"+result);
        InputStream is = conn.getInputStream();
        // InputStreamReader without a charset uses the platform default, which on Android is
        // UTF-8.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        // Only the first line is kept, so the whole JSON reply has to arrive on one line. readLine
        // gives null for an empty body, and callers treat that as a failure.
        String json = br.readLine();
        is.close();
        return json;
	}
	
	/**
	 * Loads a whole file into a byte array by copying it through a 10000-byte buffer, and returns
	 * null if the file cannot be opened or a read fails. For a 25000-byte file the loop copies
	 * chunks whose sizes add up to 25000, often 10000, 10000 and 5000.
	 */
	public static byte[] fileToBytes(File f)
	{
		FileInputStream fis;
		byte[] buffer = null;
		try {
			fis = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(10000);
			byte[] b = new byte[10000];
			int n ;
			try {
				// read returns -1 only at end of file, so every positive count n, even a short
				// one, is copied before the next read.
				while((n = fis.read(b)) != -1)
				{
						bos.write(b, 0, n);
				}
				fis.close();
				bos.close();
				buffer = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return buffer;
	}
	
	/**
	 * Writes bytes to path/fileName, creating the directory first if needed. It returns true only
	 * when the write and both closes succeed.
	 */
	private static boolean toFile(byte[] bytes,String path,String fileName)
	{
		FileOutputStream fos;
		BufferedOutputStream bos;
		File filepath = new File(path);
		File file= new File(path+"/"+fileName);
		// mkdir creates only the last path element, so the parent of path must already exist. Its
		// result is ignored, and a failure surfaces as a FileNotFoundException when the stream is
		// opened.
		if(!filepath.exists()&&!filepath.isDirectory())
		{
			filepath.mkdir();
		}

		try  {
			// Opening the stream replaces any existing file of the same name.
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			try {
				bos.write(bytes);
				bos.flush();
				bos.close();
				fos.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			};
			// Reached only after an exception, so false means nothing, or only part of the data,
			// was stored.
			return false;
	}
	
	/**
	 * Downloads a user's head image and saves it under path with the user id as the file name;
	 * e.g. user 42 is stored as path/42. It returns true only when the server answered with status
	 * 0 and the file was written.
	 */
	public boolean getHeadImage(String path,int user_id)
	{
		System.out.println("GetHeadImage:"+user_id);
		boolean res=false;
		String id = "getheadimage";
		String link = ServerLink + id;
		UserIdJson json = new UserIdJson(user_id);
		
		Gson gson = new Gson();
		String jsonString = gson.toJson(json);
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return res;
		}catch (Exception e1) {
			e1.printStackTrace();
			return res;
		}
		if (result == null) {
			return res;
		}else {
			// Gson rebuilds the byte array from the JSON number array under key b.
			sendHeadImageJson getJson = gson.fromJson(result, sendHeadImageJson.class);
			int status = getJson.getStatus();
			if (status == 0) {
				res=toFile(getJson.getByte(),path,""+user_id);
			}
		}
		return res;
	}
	
	/**
	 * Reply for getheadimage: a status plus the image bytes under key b.
	 */
	class sendHeadImageJson
	{
		private int status;
		private byte[] b;
		
		public sendHeadImageJson(int status) {
			super();
			this.status = status;
		}
		
		public sendHeadImageJson(int status, byte[] b) {
			super();
			this.status = status;
			this.b = b;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public byte[] getByte()
		{
			return b;
		}
	}
	/**
	 * Creates a task through createnewtask and returns the url from the reply on status 0. Any
	 * other status or a thrown request returns null.
	 */
	public String createNewTask(int user_id, String user_pwd, List<Integer> inviteUsers, boolean isChineseUser, String inviteMode, String deviceId, String url, String taskInfo)
	{
		String id = "createnewtask";
		
		String link = ServerLink + id;
		

		CreateNewTaskJson json = new CreateNewTaskJson(user_id, user_pwd, inviteUsers, isChineseUser, inviteMode, deviceId, url, taskInfo);
		String toJson = gson.toJson(json);
		String result = null;
		
		try {
				result = GetInfo(link, toJson);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		CreateTaskReturnJson getJson = gson.fromJson(result, CreateTaskReturnJson.class);
	
		
		int status = getJson.getStatus();
		if (status == 0)
		{
			return getJson.getUrl();
		}
		return null;
	}
	
	/**
	 * Registers a push number with updatepushnumber, using push type 2 and the MD5 digest of the
	 * password. It returns the server status, -99 for an IOException and -98 for other exceptions.
	 */
	public int updateBaiduPushNumber(int user_id, String user_pwd, String push_number)
	{
		System.out.println("更新百度");
		String id = "updatepushnumber";
		String pwd_md5 = MD5Util.getStringMd5(user_pwd);
		String link = ServerLink + id;
		// Type 2 is the only thing that separates this call from updateGooglePushNumber, which
		// posts the same body to the same endpoint with type 1.
		int type = 2;
		UpdatePushNumberJson json = new UpdatePushNumberJson(user_id, pwd_md5, type, push_number);
		String jsonString = gson.toJson(json);
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		return getJson.getStatus();
	}
	
	/**
	 * Same as updateBaiduPushNumber except that user_push_type is 1; the logged text is also the
	 * same.
	 */
	public int updateGooglePushNumber(int user_id, String user_pwd, String push_number)
	{
		System.out.println("更新百度");
		String id = "updatepushnumber";
		String pwd_md5 = MD5Util.getStringMd5(user_pwd);
		String link = ServerLink + id;
		int type = 1;
		UpdatePushNumberJson json = new UpdatePushNumberJson(user_id, pwd_md5, type, push_number);
		String jsonString = gson.toJson(json);
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		return getJson.getStatus();
	}

	
	/**
	 * Request body for updatepushnumber: the credentials, user_push_type and user_push_number.
	 */
	class UpdatePushNumberJson
	{
		private int user_id;
		private String user_pwd;
		private int user_push_type;
		private String user_push_number;
		
		public UpdatePushNumberJson(int user_id, String user_pwd, int user_push_type, String user_push_number)
		{
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.user_push_type = user_push_type;
			this.user_push_number = user_push_number;
		}
		
		public int getUserId()
		{
			return user_id;
		}
		
		public String getUserPwd()
		{
			return user_pwd;
		}
		
		public int getUserPushType()
		{
			return user_push_type;
		}
		
		public String getUserPushNumber()
		{
			return user_push_number;
		}
	}
	
	/**
	 * Updates the user's isChina flag, sending the MD5 digest of the password. It returns the
	 * server status, -99 for an IOException and -98 for other exceptions.
	 */
	public int updateUserIsChinaUser(int user_id, String user_pwd, Boolean isChina)
	{
		String id = "updateischina";
		String pwd_md5 = MD5Util.getStringMd5(user_pwd);
		String link = ServerLink + id;
		// The Boolean argument is unboxed into the constructor's boolean, so it has to be
		// non-null.
		UpdateUserIsChinaUserJson json = new UpdateUserIsChinaUserJson(user_id, pwd_md5, isChina);
		String jsonString = gson.toJson(json);
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		return getJson.getStatus();
	}
	
	/**
	 * Request body for updateischina; the flag's JSON key is isChina.
	 */
	class UpdateUserIsChinaUserJson
	{
		private int user_id;
		private String user_pwd;
		private boolean isChina;
		
		public UpdateUserIsChinaUserJson(int user_id, String user_pwd, boolean isChina) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.isChina = isChina;
		}
		
		public int getUserId()
		{
			return user_id;
		}
		
		public String getUserPwd()
		{
			return user_pwd;
		}
		
		
		public boolean getIsChina()
		{
			return isChina;
		}
		
	}
	
	
	/**
	 * Starts the forgetpassword flow for one free-form input string and returns the server status.
	 * It returns -99 for an IOException and -98 for other exceptions.
	 */
	public int forgetPassword(String input)
	{
		String id = "forgetpassword";
		String link = ServerLink + id;
		
		ForgetPasswordJson json = new ForgetPasswordJson(input);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		return getJson.getStatus();
	}
	
	/**
	 * Request body for forgetpassword: one key named input.
	 */
	public class ForgetPasswordJson
	{
		private String input;
		
		public ForgetPasswordJson(String input) {
			super();
			this.input = input;
		}
		
		public String getInput()
		{
			return input;
		}
	}
	/**
	 * Fetches a list whose entries each map a string key to a list of flat string maps, e.g.
	 * [{"k":[{"a":"1"}]}]. It returns that list on status 0, and null for any other status or
	 * after a failed request.
	 */
	public List<Map<String, List<Map<String, String>>>> resume(int user_id, String user_pwd) {
		Log.e("test", "resume task");
		List<Map<String, List<Map<String,String>>>> taskLists = null;
		String id = "resume";
		String link = ServerLink + id;
		
		ResumeJson json = new ResumeJson(user_id, user_pwd);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return taskLists;
		}catch (Exception e1) {
			e1.printStackTrace();
			return taskLists;
		}
		
		ResumeReturnJson getJson = gson.fromJson(result, ResumeReturnJson.class);
		if(getJson.getStatus()==0){
			Log.e("获取到数据", getJson.toString());
			taskLists = getJson.getList();
		}
		return taskLists;
	}
	/**
	 * Request body for resume: user_id and user_pwd.
	 */
	class ResumeJson
	{
		private int user_id;
		private String user_pwd;
		
		public ResumeJson(int user_id, String user_pwd) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
		}
		
		public int getUserId()
		{
			return user_id;
		}
		
		public String getUserPwd()
		{
			return user_pwd;
		}
	}
	/**
	 * Reply for resume; its list key holds the nested list-of-maps-of-lists structure, which
	 * resume returns unchanged.
	 */
	class ResumeReturnJson
	{
		private int status;
		private List<Map<String, List<Map<String, String>>>> list;
		
		public ResumeReturnJson(int status) {
			super();
			this.status = status;
		}
		
		public ResumeReturnJson(int status, List<Map<String, List<Map<String, String>>>> list) {
			super();
			this.status = status;
			this.list = list;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public List<Map<String,List<Map<String, String>>>> getList()
		{
			return list;
		}
	}
	
	/**
	 * Shares a session with a list of friend ids and returns the server status. It returns -99 for
	 * an IOException, and -98 for other exceptions or an empty or unparsable reply.
	 */
	public int shareTask(int user_id, String user_pwd, String session_id, List<Integer> friend_lists) {
		String id = "sharetask";
		String link = ServerLink + id;
		
		ShareTaskJson json = new ShareTaskJson(user_id, user_pwd, session_id, friend_lists);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		// Parses into DeviceRegisterReturnJson only for its status field; any status-only class
		// would read the same value.
		DeviceRegisterReturnJson sdata = gson.fromJson(result, DeviceRegisterReturnJson.class);
		if (sdata != null) {
			return sdata.getStatus();
		}else {
			return -98;
		}
	}
	
	/**
	 * Request body for sharetask: the credentials, session_id, and friend_lists as a JSON number
	 * array.
	 */
	public class ShareTaskJson
	{
		private int user_id;
		private String user_pwd;
		private String session_id;
		private List<Integer> friend_lists;
		
		public ShareTaskJson(int user_id, String user_pwd, String session_id, List<Integer> friend_lists) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.session_id = session_id;
			this.friend_lists = friend_lists;
		}
		
		public int getUserId()
		{
			return user_id;
		}
		
		public String getUserPwd()
		{
			return user_pwd;
		}
		
		public String getSessionId()
		{
			return session_id;
		}
		
		public List<Integer> getFriendList()
		{
			return friend_lists;
		}
	}
	
	/**
	 * Changes the account email and returns the server status. It returns -99 for an IOException,
	 * and -98 for other exceptions or an empty or unparsable reply.
	 */
	public int EditEmail(int user_id, String user_pwd, String email)
	{
		String id = "editemail";
		
		String link = ServerLink + id;
		
		EditEmailJson json = new EditEmailJson(user_id, user_pwd, email);

		String jsonString = gson.toJson(json);
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return -99;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		StatusJson getJson = gson.fromJson(result, StatusJson.class);
		if (getJson != null) {
			return getJson.getStatus();
		}
		return -98;
	}
	
	/**
	 * Request body for editemail: user_id, user_pwd and email.
	 */
	class EditEmailJson
	{
		private int user_id;
		private String user_pwd;
		private String email;
		
		public EditEmailJson(int user_id, String user_pwd, String email) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.email = email;
		}

		public int getUserId()
		{
			return user_id;
		}
		
		public String getUserPwd()
		{
			return user_pwd;
		}
		
		public String getEmail()
		{
			return email;
		}
		
	}
	
	/**
	 * Status-only reply shape, like StatusJson.
	 */
	class EditEmailReturnJson
	{
		private int status;
		
		public EditEmailReturnJson(int status) {
			super();
			this.status = status;
		}
		
		public int getStatus()
		{
			return status;
		}
	}
	
	/**
	 * Accepts a task session and returns the server status. It returns -99 for an IOException or
	 * an empty or unparsable reply, and -98 for other exceptions.
	 */
	public int acceptTask(int user_id, String user_pwd, String session_id)
	{
		int def = -99;
		
		String id = "accepttask";
		String link = ServerLink + id;
		
		AcceptTaskJson json = new AcceptTaskJson(user_id, user_pwd, session_id);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return def;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		AcceptTaskReturnJson getJson = gson.fromJson(result, AcceptTaskReturnJson.class);
		if (getJson != null) {
			def = getJson.getStatus();
		}
		
		return def;
	}
	/**
	 * Same contract and request body as acceptTask, posted to rejecttask.
	 */
	public int rejectTask(int user_id, String user_pwd, String session_id)
	{
		int def = -99;
		
		String id = "rejecttask";
		String link = ServerLink + id;
		
		AcceptTaskJson json = new AcceptTaskJson(user_id, user_pwd, session_id);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return def;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		AcceptTaskReturnJson getJson = gson.fromJson(result, AcceptTaskReturnJson.class);
		if (getJson != null) {
			def = getJson.getStatus();
		}
		
		return def;
	}
	/**
	 * Same contract and request body as acceptTask, posted to endtask.
	 */
	public int endTask(int user_id, String user_pwd, String session_id)
	{
		int def = -99;
		
		String id = "endtask";
		String link = ServerLink + id;
		
		AcceptTaskJson json = new AcceptTaskJson(user_id, user_pwd, session_id);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
		} catch (IOException e1) {
			e1.printStackTrace();
			return def;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		AcceptTaskReturnJson getJson = gson.fromJson(result, AcceptTaskReturnJson.class);
		if (getJson != null) {
			def = getJson.getStatus();
		}
		
		return def;
	}
	/**
	 * Request body shared by accepttask, rejecttask and endtask: user_id, user_pwd and session_id.
	 */
	public class AcceptTaskJson
	{
		private int user_id;
		private String user_pwd;
		private String session_id;
		
		public AcceptTaskJson(int user_id, String user_pwd, String session_id) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.session_id = session_id;
		}
		
		public int getUserId()
		{
			return user_id;
		}
		
		public String getUserPwd()
		{
			return user_pwd;
		}
		
		/**
		 * This getter returns session_id.
		 */
		public String getUserTaskId()
		{
			return session_id;
		}
	}
	/**
	 * Status-only reply for the three task-state endpoints.
	 */
	public class AcceptTaskReturnJson
	{
		private int status;
		
		public AcceptTaskReturnJson(int status) {
			super();
			this.status = status;
		}
		
		public int getStatus()
		{
			return status;
		}
	}
	
	
	/**
	 * Request body for devreg: device_id plus two push ids, either of which Gson leaves out when
	 * it is null.
	 */
	public class DeviceRegisterJson
	{
		private String device_id;
		private String gcm_push_id;
		private String getui_push_id;
		
		
		
		public DeviceRegisterJson(String device_id, String gcm_push_id,
				String getui_push_id) {
			super();
			this.device_id = device_id;
			this.gcm_push_id = gcm_push_id;
			this.getui_push_id = getui_push_id;
		}

		public String getDeviceId()
		{
			return device_id;
		}
		
		public String getGcmPushId()
		{
			return gcm_push_id;
		}
		
		public String getGetuiPushId()
		{
			return getui_push_id;
		}
	}
	
	/**
	 * Status-only reply for devreg, also used by shareTask.
	 */
	public class DeviceRegisterReturnJson
	{
		private int status;
		
		public DeviceRegisterReturnJson(int status)
		{
			super();
			this.status = status;
		}
		
		public int getStatus()
		{
			return status;
		}
	}
	
	/**
	 * Request body for createTask: the fields of CreateNewTaskJson plus an integer whose JSON key
	 * is mapType, although the constructor parameter is map_type.
	 */
	public class CreateTaskJson
	{
		private int user_id;
		private String user_pwd;
		private List<Integer> inviteUsers;
		private boolean isChineseUser;
		private String inviteMode;
		
		private String deviceId;
		private String url;
		private String task_info;
		private int mapType;
		
		public CreateTaskJson(int user_id, String user_pwd, List<Integer> inviteUsers, boolean isChineseUser, String inviteMode, String deviceId, String url, int map_type, String task_info) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.inviteUsers = inviteUsers;
			this.isChineseUser = isChineseUser;
			this.inviteMode = inviteMode;
			this.deviceId = deviceId;
			this.url = url;
			this.task_info = task_info;
			this.mapType = map_type;
		}
		
		public int getUser_Id()
		{
			return user_id;
		}
		
		public String getUser_Pwd()
		{
			return user_pwd;
		}
		
		public int getMapType()
		{
			return mapType;
		}
		
		public List<Integer> getInviteUsers()
		{
			return inviteUsers;
		}
		
		public boolean getIsChineseUser()
		{
			return isChineseUser;
		}
		
		public String getInviteMode()
		{
			return inviteMode;
		}
		
		public String getDeviceId()
		{
			return deviceId;
		}
		
		public String getUrl()
		{
			return url;
		}
		
		public String getTaskInfo()
		{
			return task_info;
		}
	}
	
	/**
	 * Reply for createTask: a status plus a task array of flat string maps.
	 */
	public class CreateTaskListReturnJson
	{
		private int status;
		private List<Map<String, String>> task;
		
		public CreateTaskListReturnJson(int status, List<Map<String, String>> task)
		{
			super();
			this.status = status;
			this.task = task;
		}
		
		public CreateTaskListReturnJson(int status)
		{
			super();
			this.status = status;
		}

		public int getStatus()
		{
			return status;
		}
		
		public List<Map<String, String>> getTask()
		{
			return task;
		}
	}
	
	/**
	 * Posts the task request to the endpoint named c and returns the task list on status 0. Any
	 * other status, an empty or unparsable reply, or a thrown request returns null.
	 */
	public List<Map<String, String>> createTask(int user_id, String user_pwd, List<Integer> inviteUsers, boolean isChineseUser, String inviteMode, String deviceId, String url, int map_type, String taskInfo)
	{
		
		String id = "c";
		String link = ServerLink + id;
		
		CreateTaskJson json = new CreateTaskJson(user_id, user_pwd, inviteUsers, isChineseUser, inviteMode, deviceId, url, map_type, taskInfo);
		String toJson = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, toJson);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		
		CreateTaskListReturnJson getJson = gson.fromJson(result, CreateTaskListReturnJson.class);
		if (getJson == null)
		{
			return null;
		}
		
		int status = getJson.getStatus();
		
		if (status == 0)
		{
			return getJson.getTask();
		}
		
		return null;
	}
	
	/**
	 * Registers the device and its push ids and returns the server status. It returns -99 for an
	 * IOException or an empty body and -98 for other exceptions.
	 */
	public int deviceRegister(String device_id, String gcm_push_id, String getui_push_id)
	{
		int def = -99;
		
		String id = "devreg";
		String link = ServerLink + id;
		
		DeviceRegisterJson json = new DeviceRegisterJson(device_id, gcm_push_id, getui_push_id);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
				// The empty-body check sits inside the try, so it returns before any parsing.
				if (result == null) {
					return def;
				}
		} catch (IOException e1) {
			e1.printStackTrace();
			return def;
		}catch (Exception e1) {
			e1.printStackTrace();
			return -98;
		}
		
		DeviceRegisterReturnJson getJson = gson.fromJson(result, DeviceRegisterReturnJson.class);
		def = getJson.getStatus();
			return def;
		
	}
	
	/**
	 * Fetches recommended friends from recommendfriend with the password as given. Status 0
	 * returns the users list and status 2 returns an empty list. Any other status, an empty or
	 * unparsable reply, or a thrown request returns null, so callers can tell no results from a
	 * failure.
	 */
	public List<Map<String, String>> getRecommendFriend(int user_id, String user_pwd)
	{
		List<Map<String, String>> list = null;
		
		String id = "recommendfriend";
		String link = ServerLink + id;
		
		GetRecommendFriendJson json = new  GetRecommendFriendJson(user_id, user_pwd);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
				if (result == null) {
					return list;
				}
		} catch (IOException e1) {
			e1.printStackTrace();
			return list;
		}catch (Exception e1) {
			e1.printStackTrace();
			return list;
		}
		
		GetRecommendFriendReturnJson returnJsonClass = gson.fromJson(result, GetRecommendFriendReturnJson.class);
		if (returnJsonClass != null) {
			int status = returnJsonClass.getStatus();
			if (status == 0) {
				list = returnJsonClass.getUsers();
			}
			else if (status == 2)
			{
				list = new ArrayList<Map<String, String>>();
			}
		}
		
		return list;
	}
	
	/**
	 * Request body for search: the credentials and key_word.
	 */
	class SearchJson
	{
		private int user_id;
		private String user_pwd;
		private String key_word;
		
		public SearchJson(int user_id, String user_pwd, String key_word) {
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.key_word = key_word;
		}

		public int getUser_id()
		{
			return user_id;
		}
		
		public String getUser_pwd()
		{
			return user_pwd;
		}
		
		public String getKey_word()
		{
			return key_word;
		}
	}
	
	/**
	 * Reply for search: a status plus a list array of flat string maps.
	 */
	class SearchReturnJson
	{
		private int status;
		private List<Map<String, String>> list;
		
		public SearchReturnJson(int status, List<Map<String, String>> list)
		{
			super();
			this.status = status;
			this.list = list;
		}
		
		public SearchReturnJson(int status)
		{
			super();
			this.status = status;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public List<Map<String, String>> getList()
		{
			return list;
		} 
	}
	
	/**
	 * Searches by keyword with the same result rules as getRecommendFriend: the list on status 0,
	 * an empty list on status 2, and null for everything else, including failures.
	 */
	public List<Map<String, String>> search(int user_id, String user_pwd, String keyWord)
	{
		List<Map<String, String>> list = null;
		
		String id = "search";
		String link = ServerLink + id;
		
		SearchJson json = new SearchJson(user_id, user_pwd, keyWord);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
				if (result == null) {
					return list;
				}
		} catch (IOException e1) {
			e1.printStackTrace();
			return list;
		}catch (Exception e1) {
			e1.printStackTrace();
			return list;
		}
		
		SearchReturnJson returnJsonClass = gson.fromJson(result, SearchReturnJson.class);
		if (returnJsonClass != null) {
			int status = returnJsonClass.getStatus();
			if (status == 0) {
				list = returnJsonClass.getList();
			}
			else if (status == 2)
			{
				list = new ArrayList<Map<String, String>>();
			}
		}
		
		return list;
	}
	/**
	 * Request body for invite: user_id, user_pwd and invite_user_id.
	 */
	class InviteJson
	{
		private int user_id;
		private String user_pwd;
		private int invite_user_id;
		
		public InviteJson(int user_id, String user_pwd, int invite_user_id)
		{
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.invite_user_id = invite_user_id;
		}
		
		public int getUser_id()
		{
			return user_id;
		}
		
		public String getUser_pwd()
		{
			return user_pwd;
		}
		
		public int getInvite_user_id()
		{
			return invite_user_id;
		}
	}
	
	/**
	 * Status-only reply for invite.
	 */
	class InviteReturnJson
	{
		private int status;
		
		public InviteReturnJson(int status)
		{
			super();
			this.status = status;
		}
		
		public int getStatus()
		{
			return status;
		}
	}
	
	/**
	 * Sends an invite to one user and returns the server status. It returns -1 for any thrown
	 * exception or an empty body.
	 */
	public int invite(int user_id, String user_pwd, int invite_user_id)
	{
		int def = -1;
		
		String id = "invite";
		String link = ServerLink + id;
		
		InviteJson json = new InviteJson(user_id, user_pwd, invite_user_id);
		String jsonString = gson.toJson(json);
		String result = null;
		
		try {
				result = GetInfo(link, jsonString);
				if (result == null) {
					return def;
				}
		} catch (IOException e1) {
			e1.printStackTrace();
			return def;
		}catch (Exception e1) {
			e1.printStackTrace();
			return def;
		}
		
		InviteReturnJson getJson = gson.fromJson(result, InviteReturnJson.class);
		def = getJson.getStatus();
		
		return def;
	}
	
	/**
	 * Request body for getinvite: user_id and user_pwd.
	 */
	class GetInviteJson
	{
		private int user_id;
		private String user_pwd;
		
		public GetInviteJson(int user_id, String user_pwd)
		{
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
		}
		
		public int getUser_id()
		{
			return user_id;
		}
		
		public String getUser_pwd()
		{
			return user_pwd;
		}
	}
	
	/**
	 * Reply for getinvite: a status plus a list array of flat string maps.
	 */
	class GetInviteReturnJson
	{
		private int status;
		private List<Map<String, String>> list;
		
		public GetInviteReturnJson(int status, List<Map<String, String>> list)
		{
			super();
			this.status = status;
			this.list = list;
		}
		
		public GetInviteReturnJson(int status)
		{
			super();
			this.status = status;
		}
			
		public int getStatus()
		{
			return status;
		}
		
		public List<Map<String, String>> getList()
		{
			return list;
		}
	}
	
	/**
	 * Fetches pending invites. Status 0 returns the list, an empty list if it has no entries, or
	 * null if the key is missing, and status 2 returns an empty list. Any other status, an empty
	 * body or a thrown request returns null.
	 */
	public List<Map<String, String>> getInvite(int user_id, String user_pwd)
	{
		List<Map<String, String>> list = null;
		
		String id = "getinvite";
		String link = ServerLink + id;
		
		GetInviteJson json = new GetInviteJson(user_id, user_pwd);
		String jsonString = gson.toJson(json);
		String result = null;
		try {
				result = GetInfo(link, jsonString);
				if (result == null) {
					return list;
				}
		} catch (IOException e1) {
			e1.printStackTrace();
			return list;
		}catch (Exception e1) {
			e1.printStackTrace();
			return list;
		}
		
		GetInviteReturnJson getJson = gson.fromJson(result, GetInviteReturnJson.class);
		
		int status = getJson.getStatus();
		
		if (status == 0)
		{
			list = getJson.getList();
			
			// A status-0 reply without a list key is passed on as null rather than turned into an
			// empty list.
			if (list == null) {
				return null;
			}
			else if (list.size() <= 0) {
				return new ArrayList<Map<String, String>>();
			}
			
		}
		else if (status == 2)
		{
			return new ArrayList<Map<String, String>>();
		}
		// Reached for status 0 with a non-empty list, which is returned, and for any status other
		// than 0 and 2, where list is still null.
		return list;
	}
	
	/**
	 * Request body for modifyinvite; the constructor takes id before modify_status, the reverse of
	 * modifyInvite's parameter order.
	 */
	class ModifyInviteJson
	{
		private int user_id;
		private String user_pwd;
		private int modify_status;
		private int id;
		
		public ModifyInviteJson(int user_id, String user_pwd, int id, int modify_status)
		{
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.modify_status = modify_status;
			this.id = id;
		}
		
		public int getUser_id()
		{
			return user_id;
		}
		
		public String getUser_pwd()
		{
			return user_pwd;
		}
		
		public int getModify_status()
		{
			return modify_status;
		}
		
		public int getId()
		{
			return id;
		}
	}
	
	/**
	 * Status-only reply for modifyinvite.
	 */
	class ModifyInviteReturnJson
	{
		private int status;
		public ModifyInviteReturnJson(int status)
		{
			super();
			this.status = status;
		}
		
		public int getStatus()
		{
			return status;
		}
	}
	
	/**
	 * Changes an invite's state; modify_status must be 1 or 2, otherwise -1 is returned without
	 * any request being sent. It returns the server status, or -1 for any exception or an empty or
	 * unparsable reply.
	 */
	public int modifyInvite(int user_id, String user_pwd, int modify_status, int id)
	{
		int def = -1;
		if (modify_status>=1&&modify_status<=2) {
			String idString = "modifyinvite";
			String link = ServerLink + idString;
			
			// The arguments are swapped relative to this method's signature to match the
			// constructor's order, so the JSON still carries id and modify_status under the right
			// keys.
			ModifyInviteJson json = new ModifyInviteJson(user_id, user_pwd, id, modify_status);
			String jsonString = gson.toJson(json);
			String result = null;
			try {
					result = GetInfo(link, jsonString);
					if (result == null) {
						return def;
					}
			} catch (IOException e1) {
				e1.printStackTrace();
				return def;
			}catch (Exception e1) {
				e1.printStackTrace();
				return def;
			}
			
			ModifyInviteReturnJson getJson = gson.fromJson(result, ModifyInviteReturnJson.class);
			if (getJson != null) {
				return getJson.getStatus();
			}
			else {
				return def;
			}
		}
		else
		{
			return def;
		}
	}
	
	/**
	 * Request body for deleteinvite: the credentials and the invite id.
	 */
	class DeleteInviteJson
	{
		private int user_id;
		private String user_pwd;
		private int id;
		
		public DeleteInviteJson(int user_id, String user_pwd, int id)
		{
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.id = id;
		}
		
		public int getUser_id()
		{
			return user_id;
		}
		
		public String getUser_pwd()
		{
			return user_pwd;
		}
		
		public int getId()
		{
			return id;
		}
	}
	
	/**
	 * Status-only reply for deleteinvite.
	 */
	class DeleteInviteReturnJson
	{
		private int status;
		public DeleteInviteReturnJson(int status)
		{
			super();
			this.status = status;
		}
		
		public int getStatus()
		{
			return status;
		}
	}
	
	/**
	 * Deletes an invite by id and returns the server status. It returns -1 for any exception or an
	 * empty or unparsable reply.
	 */
	public int deleteInvite(int user_id, String user_pwd, int id)
	{
		int def = -1;
		
		String idString = "deleteinvite";
		String link = ServerLink + idString;
		
		DeleteInviteJson json = new DeleteInviteJson(user_id, user_pwd, id);
		String jsonString = gson.toJson(json);
		
		String result = null;
		try {
				result = GetInfo(link, jsonString);
				if (result == null) {
					return def;
				}
		} catch (IOException e1) {
			e1.printStackTrace();
			return def;
		}catch (Exception e1) {
			e1.printStackTrace();
			return def;
		}
		
		DeleteInviteReturnJson getJson = gson.fromJson(result, DeleteInviteReturnJson.class);
		if (getJson != null) {
			return getJson.getStatus();
		}
		return def;
	}
	
	/**
	 * Request body with the credentials and an id, shared by deleterequest and reinvite.
	 */
	class DeleteRequestJson
	{
		private int user_id;
		private String user_pwd;
		private int id;
		
		public DeleteRequestJson(int user_id, String user_pwd, int id)
		{
			super();
			this.user_id = user_id;
			this.user_pwd = user_pwd;
			this.id = id;
		}
		
		public int getUser_id()
		{
			return user_id;
		}
		
		public String getUser_pwd()
		{
			return user_pwd;
		}
		
		public int getId()
		{
			return id;
		}
	}

	/**
	 * Status-only reply shared by deleterequest and reinvite.
	 */
	class DeleteRequestReturnJson {
		private int status;

		public DeleteRequestReturnJson(int status) {
			super();
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}

	/**
	 * Deletes a request by id and returns the server status. It returns -1 for any exception or an
	 * empty or unparsable reply.
	 */
	public int deleteRequest(int user_id, String user_pwd, int id) {
		int def = -1;

		String idString = "deleterequest";
		String link = ServerLink + idString;

		DeleteRequestJson json = new DeleteRequestJson(user_id, user_pwd, id);
		String jsonString = gson.toJson(json);

		String result = null;
		try {
			result = GetInfo(link, jsonString);
			if (result == null) {
				return def;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return def;
		} catch (Exception e1) {
			e1.printStackTrace();
			return def;
		}

		DeleteRequestReturnJson getJson = gson.fromJson(result,
				DeleteRequestReturnJson.class);
		if (getJson != null) {
			return getJson.getStatus();
		}
		return def;
	}
	
	/**
	 * Same request body and result rules as deleteRequest, posted to reinvite.
	 */
	public int reInvite(int user_id, String user_pwd, int id) {
		int def = -1;

		String idString = "reinvite";
		String link = ServerLink + idString;

		DeleteRequestJson json = new DeleteRequestJson(user_id, user_pwd, id);
		String jsonString = gson.toJson(json);

		String result = null;
		try {
			result = GetInfo(link, jsonString);
			if (result == null) {
				return def;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return def;
		} catch (Exception e1) {
			e1.printStackTrace();
			return def;
		}

		DeleteRequestReturnJson getJson = gson.fromJson(result,
				DeleteRequestReturnJson.class);
		if (getJson != null) {
			return getJson.getStatus();
		}
		
		return def;
	}
}
