/*
 * Keeps app-wide state in one lazily created singleton that is read from a serialized file. That
 * state covers account fields, last position and map settings, the friend, request and task lists,
 * and dataList, the stored FindmeData sessions. Static helpers find sessions by id, remove them,
 * or pick the most recently used one by scanning dataList. SaveObjectData only starts
 * SaveFileService, while SaveToFile serializes the singleton through SerializabelUtil.
 * refreshUserInfo sends one request per distinct service URL, and parseUserInfo stores each reply
 * on the matching session.
 */
package com.welmera.yeexm.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.service.SaveFileService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * SaveToFile serializes the whole object, so every field, and every element of its lists and maps,
 * must be Serializable or null for the write to succeed.
 */
public class FindmeDataList implements Serializable 
{
	
	/**
	 * Fixed so saved files keep matching the class; if it changes, reading an older file fails and
	 * getFindmeDataList falls back to a new instance.
	 */
	private static final long serialVersionUID = 4472080035290627617L;
	public static final String save_folder_name = "findme_data";
	private String  UserAliasName = "";
	private String  UserName = "";
	private String  UserPassword = "";
	private float lastMapZoom = 0;
	private int UserId = 0;
	private double lastLat = 0;
	private double lastLng = 0;
	private boolean isLogin = false;
	private String  user_gcm_id = "";
	private String  user_email = "";
	private String user_mobile_phone = null;
	private List<FindmeUser> user_friend_list = null;
	private List<FindmeUser> user_waiting_friend_list = null;
	private List<FindmeUser> user_recommend_friend_list = null;
	private List<FindmeOnlineTask> user_task_list = null;
	private List<FindmeFriendRequest> user_friend_request_history_list = null;
	
	private Map<Integer,FindmeUser> friends = null;
	
	private String lastLatLng = "";
	private int Accuracy = 0;
	private float lastSpeed = 0;
	private String targetLatlng = "";
	private boolean isChina = true;
    private String drviceId = "";
    public String lastFeedback = " ";
	private String lastAddress = "";
	private boolean isLocation = false;
	private long firstTimer = 0;
	private boolean isShow = false;
	
	
	/**
	 * Stored sessions in insertion order; getSortData returns them last-added first, and lookups
	 * match getLastSessionId without regard to case.
	 */
	public ArrayList< FindmeData > dataList = new ArrayList< FindmeData >();
	private int mapType = 0;
	private boolean serverMode = false;
	private String customServerInfo = null;
	private long lastClearCacheTime = 0;
	private boolean isReload = false;
	private TargetInfo targetInfo = null;
	private float currentSpeed = 0.1f;
	private long lastGetInviteTime = 0;
	private boolean isNewInvite = false;
	private Map<Integer, FindmeUserRequest> requestInfos;
	
   static FindmeData shareFindmeData = null;
	/**
	 * Singleton
	 */
   static FindmeDataList shareFindmeDataList = null;

   /**
    * Seeds a new session from the singleton's accuracy, region flag, last and target positions and
    * target info. It reads the isChina field directly, so the map-debug override in isChina() does
    * not apply, and the result is not added to dataList.
    */
   public synchronized static FindmeData createFindmeData()
   {
	   	 FindmeDataList fdList = getFindmeDataList();
   		 FindmeData fd = new FindmeData();
   		 fd.setAccuracy(fdList.getAccuracy());
		 fd.setChina(fdList.isChina);
		 fd.setLastLatLng(fdList.getLastLatLng());
		 fd.setTargetLatlng(fdList.getTargetLatlng());
		 fd.setTargetInfo(fdList.getTargetInfo());
		 
   		return fd;
   }

   /**
    * Copies dataList from the last index down, e.g. [A, B, C] gives [C, B, A]; changing the
    * returned list leaves dataList as is, though the elements are shared.
    */
   public  List<FindmeData>  getSortData(){
	   List<FindmeData> mdList = new ArrayList<FindmeData>() ;
	   int cout = dataList.size();
	   
	   for(int i=cout -1;i>=0;i--)
	   {
		  mdList.add(dataList.get(i));
	   }
	   
	   
	   return mdList;
   }
   /**
    * Refreshes the client users of every stored session with one request per distinct service URL
    * rather than one per session.
    */
   public static  synchronized void refreshUserInfo()
   {
	   FindmeDataList mFindmeDataList = getFindmeDataList();
 	
  	    int cout = mFindmeDataList.dataList.size();
  	  
  	    // group session ids by service url
  	    HashMap<String, String> urlList = new  HashMap<String, String> ();
		for(int i=0;i<cout;i++)
		{
			FindmeData fd = mFindmeDataList.dataList.get(i);
			
			String url = fd.getLastServiceUrl();
			
			Log.e("test","fd.getLastServiceUrl() " + url);
			
			// E.g. sessions s1 and s2 on URL u1 and s3 on u2 give {u1: "s1#s2", u2: "s3"}; the "#"
			// joins the ids sent together in one request.
			if(urlList.containsKey(url))
			{ 
			  String tmp = urlList.get(url);
			   tmp += "#" + fd.getLastSessionId();
			   urlList.put(url, tmp);
			  
			}else
			{
				urlList.put(url, fd.getLastSessionId());
			}
		}
	
		
		FindmeServices.getDataUrl();
		
		
	    
		    //send to user info
			Iterator<Entry<String, String>> iter = urlList
					.entrySet().iterator();
			while (iter.hasNext()) {
				Entry entry = iter.next();
				String key = entry.getKey().toString();
				String val = entry.getValue().toString();

				Log.e("test","key " + key + " val " + val);

			
				// Derives the service address by replacing "/s/" with "/" and appending the WSDL
				// path, e.g. "host/s/" becomes "host/axis2/services/FindMeService?wsdl"; the
				// joined ids go as the second argument.
				String str = FindmeServices.getUserInfo(key.replace("/s/","/")
						+ "axis2/services/FindMeService?wsdl", val);

				Log.e("test","str " + str);
				
				
				parseUserInfo(str);

			}

	  
	   
   }
   
   
   
   /**
    * Expects records separated by "#", each a session id and a users value joined by "+", e.g.
    * "s1+abc#s2+def" sets "abc" on s1 and "def" on s2. A record with no "+" or with more than one
    * does not split into two parts and is skipped, as is an id with no stored session. Any
    * exception, a null info included, is caught and only printed.
    */
   public static void parseUserInfo(String info)
   {
	  
		try {
			
			if(info.length()>0)
			{
				String[] array = info.split("#");
				
				for(int i=0;i<array.length;i++)
				{
					//split sid
					String[] sidInfo = array[i].replace("+","#").split("#");
					if(sidInfo.length==2)
					{
						FindmeData fd = FindmeDataList.getFindmeDataForId(sidInfo[0]);
						
						if(fd!=null)
						 fd.setClientUsers(sidInfo[1]);
					}
				}
				
			}
				 
			
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	   
   }
   
   
   
	/**
	 * Removes the first session whose id matches ignoring case, then starts a save. Returning
	 * straight after the removal keeps the loop from reading past the shortened list. Returns
	 * false, with no save, when nothing matches.
	 */
	public synchronized static boolean removeData(String session)
	{
		FindmeDataList mFindmeDataList = getFindmeDataList();
		int cout = mFindmeDataList.dataList.size();
		 for(int i=0;i<cout;i++)
		 {
			 if(mFindmeDataList.dataList.get(i).getLastSessionId().equalsIgnoreCase(session))
			 {
				 mFindmeDataList.dataList.remove(i);
				 SaveObjectData();
				 return true;
			 }
		 }
		 return false;
	}
	/**
	 * Relies on List.remove(Object), so a match follows FindmeData.equals; a save is started
	 * whether or not anything was removed.
	 */
	public synchronized static boolean removeData(FindmeData fd)
	{
		Log.e("test","FindmeDataList removeData " + fd.getLastSessionId());
		FindmeDataList mFindmeDataList = getFindmeDataList();
		boolean status =  mFindmeDataList.dataList.remove(fd);
		SaveObjectData();
		 return status;
	}
	
	/**
	 * Linear scan returning the first session whose id equals the given one ignoring case, or null
	 * when none does.
	 */
	public synchronized static FindmeData getFindmeDataForId(String id)
	{
		 FindmeDataList fdList = getFindmeDataList();
		 int cout = fdList.dataList.size();
		 for(int i=0;i<cout;i++)
		 {
			 if(fdList.dataList.get(i).getLastSessionId().equalsIgnoreCase(id))
			  return  fdList.dataList.get(i);
		 }
		 return null;
	}
   
	/**
	 * Singleton
	 * 
	 * @return the shared instance
	 */
	public synchronized static FindmeDataList getFindmeDataList() 
	{
        
		// Loads the saved instance only on the first call. A missing file, a read error or a wrong
		// stored type, whose ClassCastException is caught too, all leave the field null, so a
		// fresh instance is built.
		if (shareFindmeDataList == null) 
		{
			
			Log.e("test","getFindmeDataList....");
			
			try {
				Object obj = SerializabelUtil.ReadObject(MyApp.strParentFolder,
						save_folder_name);

				if (obj != null)
					shareFindmeDataList = (FindmeDataList) obj;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// A fresh instance takes its id from TelephonyManager.getDeviceId, or the Wi-Fi MAC
			// address when that returns null. A save is then started so the id is kept.
			if (shareFindmeDataList == null) {
				
				 shareFindmeDataList = new FindmeDataList();
				 
				 TelephonyManager tm = (TelephonyManager)MyApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE); 
				 shareFindmeDataList.drviceId =  tm.getDeviceId();   
				
				 if( shareFindmeDataList.drviceId ==null  )
				 {
					 WifiManager wifi = (WifiManager) MyApp.getInstance().getSystemService( Context.WIFI_SERVICE );
					 WifiInfo info = wifi.getConnectionInfo();
					 shareFindmeDataList.drviceId = info.getMacAddress();
				 }
				 
				 Log.e("test","shareFindmeDataList.drviceId = " + shareFindmeDataList.drviceId);
				 
				SaveObjectData();
			}
		}

		return shareFindmeDataList;
	}
	
	/**
	 * Fills drviceId when it is null or empty, trying telephony first and then Wi-Fi as
	 * getFindmeDataList does. The value is cached in the field and reaches the file only on a
	 * later save.
	 */
	public String getDeviceId( )
	{
		if( drviceId ==null || drviceId.length()<1)
		{
			TelephonyManager tm = (TelephonyManager)MyApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE); 
			drviceId =  tm.getDeviceId();   
			
			if( drviceId ==null  )
			 {
				 WifiManager wifi = (WifiManager) MyApp.getInstance().getSystemService( Context.WIFI_SERVICE );
				 WifiInfo info = wifi.getConnectionInfo();
			
				 drviceId = info.getMacAddress();
			 }
			 
			 Log.e("test","shareFindmeDataList.drviceId = " + shareFindmeDataList.drviceId);
		}
		
		return drviceId;
	}
   
	/**
	 * Picks the session with the largest getLastUseDate. The strict > keeps the earliest index on
	 * ties, e.g. dates [5, 9, 9] give index 1, and since max starts at -999 a date of -999 or less
	 * is never chosen. Returns null for an empty list.
	 */
	public synchronized static  FindmeData getLastFindmeData()
	{
		try
		{
			
			FindmeDataList mFindmeDataList = getFindmeDataList();
			int cout = mFindmeDataList.dataList.size();
			int index = -1;
			long max = -999;
			for(int i=0;i<cout;i++)
			{
				long t = mFindmeDataList.dataList.get(i).getLastUseDate();
				if(t>max)
				{
					index = i;
					max = t;
				}
			}
			
			if(index!=-1)
			   return mFindmeDataList.dataList.get( index);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds an image path from the most recently used session, e.g. id "abc" gives
	 * strParentFolder + "/abc.jpg"; returns "" when there is no session.
	 */
	public synchronized  static String getSavePath()
	{
		String path = "";
	
		FindmeData fd = getLastFindmeData();
		
		if(fd !=null)
		{
			path = MyApp.strParentFolder + "/" + fd.getLastSessionId() + ".jpg";
		}
		
		return path;
	}
	
	/**
	 * Writes nothing itself: it only starts SaveFileService through an Intent, so this call
	 * returns without the file having been written here.
	 */
	public synchronized static void SaveObjectData() 
	{
		Intent intent = new Intent();
		intent.setClass(MyApp.getInstance().getApplicationContext(),
				SaveFileService.class);
		MyApp.getInstance().startService(intent);
	}
	/**
	 * Does the actual write of the current singleton and does nothing while it is unloaded. Any
	 * exception is printed rather than thrown, so callers do not see a failed save.
	 */
	public synchronized static void SaveToFile(  ) 
	{
       try
       {
    	   if(shareFindmeDataList!=null)
    	    SerializabelUtil.SaveObject(MyApp.strParentFolder, save_folder_name,
			  shareFindmeDataList);
    	   
    	   Log.e("SaveObjectData","保存数据");
       }
		catch(Exception ex )
		{
			ex.printStackTrace();
		}
	}
   
   
	public String getUserAliasName() {
		return UserAliasName;
	}

	public String getUserName() {
		return UserName;
	}

	public String getUserPassword() {
		return UserPassword;
	}
    public int getUserId(){
    	return UserId;
    }
    public boolean getisLogin(){
    	return isLogin;
    }
    
    public String getUser_Gcm_Id(){
    	return user_gcm_id;
    }
    public String getUser_Moblie_Phone(){
    	return user_mobile_phone;
    }
    public String getUser_Email(){
    	return user_email;
    }
	public void setUserAliasName(String userAliasName) {
		UserAliasName = userAliasName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setUserPassword(String userPassword) {
		UserPassword = userPassword;
	}
	
	public void setUserEmail(String user_Email) {
		user_email = user_Email;
	}
	public void setUser_Friend_List(List<FindmeUser> user_friend_list){
		this.user_friend_list = user_friend_list;
	}
	public List<FindmeUser> getUser_Friend_List(){
		return this.user_friend_list;
	}
	public void setUserWaitingFriendList(List<FindmeUser> list){
		this.user_waiting_friend_list = list;
	}
	public List<FindmeUser> getUserWaitingFriendList(){
		return this.user_waiting_friend_list;
	}
	public void setUser_Recommend_Friend_List(List<FindmeUser> user_recommend_friend_list){
		this.user_recommend_friend_list = user_recommend_friend_list;
	}
	public List<FindmeUser> getUser_Recommend_Friend_List(){
		return this.user_recommend_friend_list;
	}
	public List<FindmeOnlineTask> getUserTask(){
		return this.user_task_list;
	}
	
	public void setUserTaskList(List<FindmeOnlineTask> taskList){
		this.user_task_list = taskList;
	}
	
	public void setUserFriendRequestHistoryList(List<FindmeFriendRequest> historyList){
		this.user_friend_request_history_list = historyList;
	}
	public List<FindmeFriendRequest> getUserFriendRequestHistoryList(){
		return this.user_friend_request_history_list;
	}
	public void setisLogin(boolean isLogin){
		this.isLogin = isLogin;
	}
	
	public void setUser_Id(int user_id){
		 this.UserId = user_id;
	}
	public void setUser_Gcm_Id(String user_gcm_id){
		this.user_gcm_id = user_gcm_id;
	}
	public void setUser_Moblie_Phone(String user_mobile_phone){
		this.user_mobile_phone = user_mobile_phone;
	}
	public int getAccuracy() {
		return Accuracy;
	}

	public void setAccuracy(int accuracy) {
		Accuracy = accuracy;
	}

	public String getTargetLatlng() {
		return targetLatlng;
	}

	public void setTargetLatlng(String targetLatlng) {
		this.targetLatlng = targetLatlng;
	}

	public String getLastLatLng() {
		return lastLatLng;
	}

	public void setLastLatLng(String lastLatLng) {
		this.lastLatLng = lastLatLng;
	}

	/**
	 * With map debugging on, the stored field is ignored and the result is true exactly when
	 * isDebugGoogleMap is false.
	 */
	public boolean isChina() {
		
		if(MyApp.getInstance().isMapDebug())
	    {
	    	 boolean isUseGoogleMap =  MyApp.getInstance().isDebugGoogleMap();
	    	 Log.e("test","debug mode open , use google map :" + isUseGoogleMap);
	    	 return (!isUseGoogleMap);
	    }
		
		return isChina;
	}

	/**
	 * Keeps the given value only when OtherUtil.checkPackage reports the named package; otherwise
	 * the flag is forced to true whatever was passed.
	 */
	public void setChina(boolean isChina) {
		
		if(OtherUtil.checkPackage("com.google.android.gms"))
		     this.isChina = isChina;
		else 
			this.isChina = true;
	}

	public boolean isLocation() {
		return isLocation;
	}

	public void setLocation(boolean isLocation) {
		this.isLocation = isLocation;
	}

	public String getLastAddress() {
		return lastAddress;
	}

	public void setLastAddress(String lastAddress) {
		this.lastAddress = lastAddress;
	}

	public long getFirstTimer() {
		return firstTimer;
	}

	public void setFirstTimer(long firstTimer) {
		this.firstTimer = firstTimer;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public boolean isServerMode() {
		return serverMode;
	}

	public void setServerMode(boolean serverMode) {
		this.serverMode = serverMode;
	}

	public String getCustomServerInfo() {
		return customServerInfo;
	}

	public void setCustomServerInfo(String customServerInfo) {
		this.customServerInfo = customServerInfo;
	}

	public long getLastClearCacheTime() {
		return lastClearCacheTime;
	}

	public void setLastClearCacheTime(long lastClearCacheTime) {
		this.lastClearCacheTime = lastClearCacheTime;
	}

	public boolean isReload() {
		return isReload;
	}

	public void setReload(boolean isReload) {
		this.isReload = isReload;
	}

	public TargetInfo getTargetInfo() {
		return targetInfo;
	}

	public void setTargetInfo(TargetInfo targetInfo) {
		this.targetInfo = targetInfo;
	}

	public float getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(float currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public double getLastLng() {
		return lastLng;
	}

	public void setLastLng(double lastLng) {
		this.lastLng = lastLng;
	}

	public double getLastLat() {
		return lastLat;
	}

	public void setLastLat(double lastLat) {
		this.lastLat = lastLat;
	}

	public float getLastSpeed() {
		return lastSpeed;
	}

	public void setLastSpeed(float lastSpeed) {
		this.lastSpeed = lastSpeed;
	}

	public float getLastMapZoom() {
		return lastMapZoom;
	}

	public void setLastMapZoom(float lastMapZoom) {
		this.lastMapZoom = lastMapZoom;
	}
	public Map<Integer,FindmeUser> getFriends() {
		return friends;
	}

	public void setFriends(Map<Integer,FindmeUser> friends) {
		this.friends = friends;
	}
	public Map<Integer, FindmeUserRequest> getRequestInfos() {
		return requestInfos;
	}

	public void setRequestInfos(Map<Integer, FindmeUserRequest> requestInfos) {
		this.requestInfos = requestInfos;
	}
	public long getLastGetInviteTime() {
		return lastGetInviteTime;
	}

	public void setLastGetInviteTime(long lastGetInviteTime) {
		this.lastGetInviteTime = lastGetInviteTime;
	}
    public boolean isNewInvite() {
		return isNewInvite;
	}

	public void setNewInvite(boolean isNewInvite) {
		this.isNewInvite = isNewInvite;
	}
}
