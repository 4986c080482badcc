package com.welmera.yeexm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrappers over SharedPreferences. Every write calls commit(), which writes to disk on the
 * calling thread.
 */
public class PreferenceUtil {
	/**
	 * 
	 * @param context
	 * @param strPreferenceName
	 * @param strKey
	 * @return
	 */
	public static String getString(Context context,String strPreferenceName, String strKey){
		// Returns null when the key is missing.
		return getPreference(context,strPreferenceName).getString(strKey,null);
	}
	
	/**
	 * 
	 * @param context
	 * @param strPreferenceName
	 * @param strKey
	 * @param strValue
	 */
	public static void putString(Context context,String strPreferenceName, String strKey, String strValue){
		
		getPreference(context,strPreferenceName).edit().putString(strKey, strValue).commit();
	}
	/**
	 * 
	 * @param context
	 * @param strPreferenceName
	 * @param strKey
	 */
	public static void removeString(Context context,String strPreferenceName, String strKey){
		
		getPreference(context,strPreferenceName).edit().remove(strKey).commit();
	}
	
	/**
	 * 
	 * @param context
	 * @param strPreferenceName
	 * @param strKey
	 * @return
	 */
	public static int getInt(Context context,String strPreferenceName, String strKey){
		// Returns 0 when the key is missing, so a stored 0 looks the same. A key stored with
		// another type throws ClassCastException.
		return getPreference(context,strPreferenceName).getInt(strKey,0);
	}
	
	/**
	 * 
	 * @param context
	 * @param strPreferenceName
	 * @param strKey
	 * @param iValue
	 */
	public static void putInt(Context context,String strPreferenceName, String strKey, int iValue){
		getPreference(context,strPreferenceName).edit().putInt(strKey, iValue).commit();
	}
	/**
	 * 
	 * @param context
	 * @param strPreferenceName
	 * @param strKey
	 */
	public static void removeSInt(Context context,String strPreferenceName, String strKey){
		
		// Removes the key whatever its type. Same effect as removeString and removeBoolean.
		getPreference(context,strPreferenceName).edit().remove(strKey).commit();
	}
	
	/**
	 * 
	 * @param context
	 * @param strPreferenceName
	 * @param strKey
	 * @return
	 */
	public static boolean getBoolean(Context context,String strPreferenceName, String strKey){
		// A missing key reads as false.
		return getPreference(context,strPreferenceName).getBoolean(strKey,false);
	}
	
	/**
	 * 
	 * @param context
	 * @param strPreferenceName
	 * @param strKey
	 * @param boolValue
	 */
	public static void putBoolean(Context context, String strPreferenceName, String strKey, boolean boolValue){
		getPreference(context,strPreferenceName).edit().putBoolean(strKey, boolValue).commit();
	}
	
	public static void removeBoolean(Context context,String strPreferenceName, String strKey){
		
		getPreference(context,strPreferenceName).edit().remove(strKey).commit();
	}
	
	/**
	 * 
	 * @param context
	 * @param strPreferenceName
	 */
	public static void clearAll(Context context, String strPreferenceName){
		// Clears every key in the named file, not only keys written through this class.
		getPreference(context,strPreferenceName).edit().clear().commit();
	}
	
	/**
	 * 
	 * @param context
	 * @param strPreferenceName
	 * @return
	 */
	private static SharedPreferences getPreference(Context context, String strPreferenceName) {
		// Each name is a separate preferences file, private to this app.
		return context.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
	}
	
}
