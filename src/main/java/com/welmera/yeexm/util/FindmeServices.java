/*
 * Wraps every call this app makes to one SOAP web service through ksoap2. Each public method
 * builds a request in the same namespace and adds its string properties. It sends the request over
 * HttpTransportSE with a 6 or 15 second timeout and returns the reply's first property as a
 * string. A SOAP fault, an empty reply or any exception all end in a marker value (Is_Empty, "0"
 * or false), so callers compare results rather than catch errors. loginService records a
 * FindmeData with a start date in the shared FindmeDataList. setTargetInfo, logoutService and
 * getClientNumber read FindmeDataList.getLastFindmeData() to pick their service URL and, for the
 * first two, to rebuild the user name and derived password from that start date.
 */
package com.welmera.yeexm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FindmeServices {
	
	/**
	 * Returned by the String methods whenever no usable reply was read (SOAP fault, reply with no
	 * properties, or any exception), so callers test against it instead of catching errors.
	 */
	public static final String Is_Empty = "empty;";
	
	/**
	 * Uses the default service URL and the shorter 6000 ms timeout, and needs no stored session
	 * data.
	 */
	public static String getDataUrl(){
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// implicitTypes keeps ksoap2 from writing xsi:type attributes on the properties, and
		// dotNet false keeps the non-.NET encoding; every method here sets both the same way.
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;

		SoapObject soapReq = new SoapObject("http://findme.example", "getDataUrl");
		soapEnvelope.setOutputSoapObject(soapReq);
		HttpTransportSE se = new HttpTransportSE(FindmeWebsite.getWebServicesUrl(), 6000);
		try {
			se.call("urn:getDataUrl", soapEnvelope);
			// After call() returns, bodyIn holds either a SoapFault or the response object; if the
			// cast below fails, the ClassCastException is caught and the method returns Is_Empty.
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", "getDataUrl error " + fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;
				if (result.getPropertyCount() > 0) {
					Log.e("test", "****getDataUrl " + result.getProperty(0).toString());
					return result.getProperty(0).toString(); 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Is_Empty;
	}
	
	/**
	 * Creates a session on the server. Only on success does it add a new FindmeData to the shared
	 * list and save it; it returns the session id or Is_Empty.
	 */
	public static String loginService(String latlng, String targetLatlng) {

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;

		SoapObject soapReq = new SoapObject("http://findme.example", "loginService");
		soapEnvelope.setOutputSoapObject(soapReq);
		
		String serviceName = FindmeWebsite.getWebServicesUrl();
		HttpTransportSE httpTransport = new HttpTransportSE(serviceName, 15000);		

		try {
			FindmeData fd = FindmeDataList.createFindmeData();
			// The start date is the current time in milliseconds. It is both the source of the
			// user name and a field of the request, so it must be set before either is built.
			fd.setStartDate(getMillis(new Date()));

			String mapType = "1";
			String mapTypeStr = "&MM";
			
			// With a stored type of 0, mapType stays "1" for a location in China and becomes "2"
			// otherwise, and mapTypeStr stays "&MM". Any other stored type, for example 3, is sent
			// as "3" with mapTypeStr "1".
			int cMaptype = FindmeDataList.getFindmeDataList().getMapType();
			if (cMaptype == 0) {
				if (!fd.isChina()) {
					mapType = "2";
				}
			} else {
				mapTypeStr = "1";
				mapType = String.valueOf(cMaptype);
			}
			
			// Example: a start date of 1700000000000 gives the user name s1700000000000. The
			// password is derived from that name alone, so later calls can rebuild the same pair
			// from the stored start date.
			String userName = "s" + fd.getStartDate();
			String userPwd = getNameMd5Pwd(userName);
			
			// The fields are joined with '#' in a fixed order: name, password, web URL, start
			// date, target location, map type, alias, page name, device id, map type string. None
			// of the values may contain '#' without shifting every later field.
			String newParam = userName + "#" + userPwd + "#" 
					+ FindmeWebsite.getWebUrl() + "#" + fd.getStartDate() + "#" 
					+ targetLatlng + "#" 
					+ mapType + "#"
					+ FindmeDataList.getFindmeDataList().getUserAliasName()
					+ "#findme_1.51.html#"
					+ FindmeDataList.getFindmeDataList().getDeviceId() + "#"
					+ mapTypeStr;

			soapReq.addProperty("params", newParam);
			Log.e("test", "newParam=" + newParam);

			httpTransport.call("urn:loginService", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", "fault.getMessage() " + fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;

				if (result.getPropertyCount() > 0) {
					// The service URL is captured when the call succeeds, and the page and share
					// URLs below are built from it and the returned id.
					fd.setLastServiceUrl(FindmeWebsite.getWebBaseUrl());
					
					String id = result.getProperty(0).toString();
					Log.e("test", "****loginService id " + id);
					
					fd.setLastSessionId(id);
					// the start date stays: later calls sign with the name made from it
					fd.setLastUseDate(getMillis(new Date()));
					
					// Example: with service base B and id abc, the page URL is B + "abc.html" and
					// the share URL is B + "z?id=abc&".
					fd.setLastUrl(fd.getLastServiceUrl() + id + ".html");
					fd.setShareUrl(fd.getLastServiceUrl() + "z?id=" + id + "&");
					
					// The entry is added and persisted only after a successful login, so a failed
					// call leaves nothing in saved data.
					FindmeDataList.getFindmeDataList().dataList.add(fd);
					FindmeDataList.SaveObjectData();
					
					return id;
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Is_Empty;
	}
	
	/**
	 * Sends the free text as a single property to the default service URL and needs no prior
	 * login.
	 */
	public static String sendFeedback(String feedback){
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;

		SoapObject soapReq = new SoapObject("http://findme.example", "uploadFeedback");
		soapEnvelope.setOutputSoapObject(soapReq);
		
		String serviceName = FindmeWebsite.getWebServicesUrl();
		HttpTransportSE httpTransport = new HttpTransportSE(serviceName, 15000);
		
		try{ 
			soapReq.addProperty("feedback", feedback);
			
			httpTransport.call("urn:uploadFeedback", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", fault.getMessage());
			}
			else{
				SoapObject result = (SoapObject) retObj;
				if (result.getPropertyCount() > 0) {
					return result.getProperty(0).toString();
				}
			}			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return Is_Empty;
	}
	
	/**
	 * Without a stored FindmeData this returns Is_Empty before any network call. Otherwise it
	 * sends to that entry's own service URL, which can differ from the current default.
	 */
	public static String setTargetInfo(String session, String info) {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;

		SoapObject soapReq = new SoapObject("http://findme.example", "setTargetInfo");
		soapEnvelope.setOutputSoapObject(soapReq);
		
		FindmeData fd = FindmeDataList.getLastFindmeData();
		if (fd == null) {
			return Is_Empty;
		}
		
		String serviceName = fd.getWebServicesUrl();
		HttpTransportSE httpTransport = new HttpTransportSE(serviceName, 15000);		

		try {
			Log.e("test", "serviceName " + serviceName);
			// Rebuilds the credentials from the stored start date exactly as loginService made
			// them, which is why that start date must stay unchanged after login.
			String userName = "s" + fd.getStartDate();
			String userPwd = getNameMd5Pwd(userName);
			// Four '#'-separated fields: name, password, session, device id. info travels as its
			// own property, so it is not mixed into this string.
			String newParam = userName + "#" 
					+ userPwd + "#"
					+ session + "#"
					+ FindmeDataList.getFindmeDataList().getDeviceId();

			soapReq.addProperty("params", newParam);
			soapReq.addProperty("info", info);
			
			Log.e("test", "newParam=" + newParam + " info " + info);

			httpTransport.call("urn:setTargetInfo", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;

				if (result.getPropertyCount() > 0) {
					return result.getProperty(0).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return Is_Empty;
	}
	
	/**
	 * Uses the same credential packing as setTargetInfo but calls removeSession; the local
	 * FindmeData entry is left in place.
	 */
	public static String logoutService(String session) {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;

		SoapObject soapReq = new SoapObject("http://findme.example", "removeSession");
		soapEnvelope.setOutputSoapObject(soapReq);
		
		FindmeData fd = FindmeDataList.getLastFindmeData();
		if (fd == null) {
			return Is_Empty;
		}
		
		String serviceName = fd.getWebServicesUrl();
		HttpTransportSE httpTransport = new HttpTransportSE(serviceName, 15000);		

		try {
			Log.e("test", "serviceName " + serviceName);
			String userName = "s" + fd.getStartDate();
			String userPwd = getNameMd5Pwd(userName);
			String newParam = userName + "#" 
					+ userPwd + "#"
					+ session + "#"
					+ FindmeDataList.getFindmeDataList().getDeviceId();

			soapReq.addProperty("params", newParam);
			Log.e("test", "newParam=" + newParam);

			httpTransport.call("urn:removeSession", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;

				if (result.getPropertyCount() > 0) {
					return result.getProperty(0).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return Is_Empty;
	}
	
	/**
	 * Unlike the other calls, failure returns "0" instead of Is_Empty, so a failed lookup reads as
	 * a count of zero. The stored entry supplies only the service URL; the session is sent without
	 * credentials.
	 */
	public static String getClientNumber(String session) {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;

		SoapObject soapReq = new SoapObject("http://findme.example", "getClientNumber");
		soapEnvelope.setOutputSoapObject(soapReq);
		
		FindmeData fd = FindmeDataList.getLastFindmeData();
		if (fd == null) {
			return Is_Empty;
		}
		
		String serviceName = fd.getWebServicesUrl();
		HttpTransportSE httpTransport = new HttpTransportSE(serviceName, 15000);		

		try {
			soapReq.addProperty("session", session);			

			httpTransport.call("urn:getClientNumber", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;

				if (result.getPropertyCount() > 0) {
					return result.getProperty(0).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return "0";
	}	
	
	/**
	 * PNG is lossless, so Android ignores the quality value 100 for this format.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {    
		ByteArrayOutputStream baos = new ByteArrayOutputStream();    
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);    
		return baos.toByteArray();    
	}    

	/**
	 * Asks whether filename was already uploaded. The local file only has to exist and is not
	 * read. Uses SOAP 1.1, and returns false for a missing file, a fault, an empty reply or an
	 * error.
	 */
	public static boolean checkUpdateMarker(String filepath, String filename) {

		Log.e("test", "filepath = " + filepath + " filename = " + filename);

		boolean marker = false;
		
		File f = new File(filepath);
		if (!f.exists()) {
			return marker;
		}

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;
		SoapObject soapReq = new SoapObject("http://findme.example", "checkUploadFile");
		
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(FindmeWebsite.getWebServicesUrl(), 15000);

		try { 
			soapReq.addProperty("fileName", filename);
			
			httpTransport.call("urn:checkUploadFile", soapEnvelope);

			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", "SoapFault = " + fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;
				if (result.getPropertyCount() > 0) {
					// Boolean.valueOf is true only for "true" in any letter case; any other reply
					// text counts as false.
					marker = Boolean.valueOf(result.getProperty(0).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return marker;
	}
	
	/**
	 * Decodes the image file, re-encodes it as PNG and uploads it as Base64 along with its name
	 * and byte length. Returns the first reply property, or Is_Empty if the file is missing,
	 * cannot be decoded, or the call fails.
	 */
	public static String updateMarker(String filepath, String filename) {

		Log.e("test", "filepath = " + filepath + " filename = " + filename);

		String marker = Is_Empty;
		
		File f = new File(filepath);
		if (!f.exists()) {
			return marker;
		}
		
		// decodeFile returns null for a file that is not a decodable image, which ends the method
		// before any request is built.
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		if (bitmap == null) {
			return marker;
		}

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;
		SoapObject soapReq = new SoapObject("http://findme.example", "uploadImageWithByte");
		
		soapEnvelope.setOutputSoapObject(soapReq);

		HttpTransportSE httpTransport = new HttpTransportSE(FindmeWebsite.getWebServicesUrl(), 15000);

		try {
			byte[] sourceByte = Bitmap2Bytes(bitmap);
			Log.e("test", " sourceByte length = " + sourceByte.length);

			// The length property is the raw PNG byte count, not the Base64 text length: 3000
			// bytes encode to 4000 characters.
			String strByte = Base64.encode(sourceByte);
			soapReq.addProperty("fileName", filename);
			soapReq.addProperty("imageByte", strByte);
			soapReq.addProperty("length", sourceByte.length);
			httpTransport.call("urn:uploadImageWithByte", soapEnvelope);

			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", "SoapFault = " + fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;
				Log.e("test", "result " + result.toString() + " " + result.getPropertyCount());
				if (result.getPropertyCount() > 0) {
					marker = result.getProperty(0).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Recycles the decoded bitmap on every path once decoding succeeded, including after
			// exceptions.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return marker;
	}
	
	/**
	 * Targets a caller-supplied server base rather than the default. The path is appended
	 * directly, so the base B must end with '/' to give B + "axis2/services/FindMeService?wsdl".
	 */
	public static String getAllSessionJsonInfo(String all_info, String server) {

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;
		
		SoapObject soapReq = new SoapObject("http://findme.example", "getAllSesionJsonInfo");
		soapEnvelope.setOutputSoapObject(soapReq);
		HttpTransportSE httpTransport = new HttpTransportSE(server + "axis2/services/FindMeService?wsdl", 15000);
		try {
			
			soapReq.addProperty("params", all_info);
			Log.e("test", "newParam=" + all_info + ",newServer" + server + "axis2/services/FindMeService?wsdl");

			httpTransport.call("urn:getAllSesionJsonInfo", soapEnvelope);
			
			Object retObj = soapEnvelope.bodyIn;
			
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", "fault.getMessage() " + fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;

				if (result.getPropertyCount() > 0) {
					return result.getProperty(0).toString();
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Is_Empty;
	}
	
	/**
	 * Same path rule and return convention as getAllSessionJsonInfo, but for the single-session
	 * operation; params is passed through unchanged.
	 */
	public static String getSesionJsonInfo(String all_info, String server) {

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;
		
		SoapObject soapReq = new SoapObject("http://findme.example", "getSesionJsonInfo");
		soapEnvelope.setOutputSoapObject(soapReq);
		HttpTransportSE httpTransport = new HttpTransportSE(server + "axis2/services/FindMeService?wsdl", 15000);
		try {
			
			soapReq.addProperty("params", all_info);
			Log.e("test", "newParam=" + all_info + ",newServer" + server + "axis2/services/FindMeService?wsdl");

			httpTransport.call("urn:getSesionJsonInfo", soapEnvelope);
			
			Object retObj = soapEnvelope.bodyIn;
			
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", "fault.getMessage() " + fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;

				if (result.getPropertyCount() > 0) {
					return result.getProperty(0).toString();
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Is_Empty;
	}
	
	/**
	 * Sends the params string to the given server base using the same path rule and the same
	 * Is_Empty convention.
	 */
	public static String SendJsonMsg(String params, String server) {
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;
		
		SoapObject soapReq = new SoapObject("http://findme.example", "SendJsonMsg");
		soapEnvelope.setOutputSoapObject(soapReq);
		HttpTransportSE httpTransport = new HttpTransportSE(server + "axis2/services/FindMeService?wsdl", 15000);
		try {
			
			soapReq.addProperty("params", params);
			Log.e("test", "newParam=" + params + ",newServer" + server + "axis2/services/FindMeService?wsdl");

			httpTransport.call("urn:SendJsonMsg", soapEnvelope);
			
			Object retObj = soapEnvelope.bodyIn;
			
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", "fault.getMessage() " + fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;

				if (result.getPropertyCount() > 0) {
					return result.getProperty(0).toString();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Is_Empty;
	}	
	
	/**
	 * Takes a full service URL, so nothing is appended to it, and uses the 6000 ms timeout like
	 * getDataUrl.
	 */
	public static String getUserInfo(String url, String idList) {
		Log.e("test", "****" + url + " " + idList);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = false;

		SoapObject soapReq = new SoapObject("http://findme.example", "getSessionUserInfo2");
		soapEnvelope.setOutputSoapObject(soapReq);
		
		HttpTransportSE httpTransport = new HttpTransportSE(url, 6000);
		try {			
			soapReq.addProperty("params", idList);
			Log.e("test", "newParam=" + idList);
			
			httpTransport.call("urn:getSessionUserInfo2", soapEnvelope);
			Object retObj = soapEnvelope.bodyIn;
			
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Log.e("test", "getDataUrl error " + fault.getMessage());
			} else {
				SoapObject result = (SoapObject) retObj;
				if (result.getPropertyCount() > 0) {					
					return result.getProperty(0).toString(); 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Is_Empty;
	}
	
	/**
	 * Gives the same instant as date.getTime(): the time zone affects only the calendar fields,
	 * not the milliseconds.
	 */
	public static long getMillis(Date date) {         
	     Calendar c = Calendar.getInstance();  
	     c.setTime(date);  
	     return c.getTimeInMillis();  
	}
	
	/**
	 * Reads dateStr as epoch milliseconds and formats it with Date.toString in the default time
	 * zone. Unlike the network methods, a non-numeric string throws NumberFormatException to the
	 * caller.
	 */
	public static String getDateString(String dateStr) {
		
		Calendar c = Calendar.getInstance();  
		c.setTimeInMillis(Long.valueOf(dateStr));
		Date date = c.getTime();
		
		return date.toString();
	}
	
	// Keeps every second character of the MD5 hex digest of the user name
	private static String getNameMd5Pwd(String userName) {
		String md5 = MD5Util.getStringMd5(userName);
		StringBuilder sb = new StringBuilder();
		// Keeps the even indices: a 32-character digest yields the 16 characters at 0, 2, and so
		// on up to 30.
		for (int i = 0; i < md5.length(); i += 2) {
			sb.append(md5.charAt(i));
		}
		return sb.toString();
	}
}
