/*
 * Picks the AmapLocation mode, either one-shot or continuous with a 3000 ms interval and a
 * distance of 10, then forwards start, stop and clear with log lines. isFirstLocation is shared
 * with AmapLocation, which sets it after the first good fix.
 */
package com.welmera.yeexm.service;

import android.content.Context;

import com.welmera.yeexm.MyApp;

/**
 * 生成定位
 */
public class GenLocation {
	
	static public  boolean isFirstLocation = false;
	AmapLocation mLocation;
	
	public GenLocation(Context context,boolean isGetLocationOnce){
		int iMinTimeGap = 3 *1000;
		int iMinDistance = 10;
		
		if(isGetLocationOnce){
			mLocation = new AmapLocation(context);
		}else{
			mLocation = new AmapLocation(context,iMinTimeGap,iMinDistance);
		}
		
	}
	
	public void startLocation(){
		MyApp.getInstance().appendLogContext("开始定位");
		mLocation.startLocation();
	}
	
	public void stopLocation(){
		MyApp.getInstance().appendLogContext("停止定位");
		mLocation.stopLocation();
	}
	
	
	public void clear()
	  {
		  mLocation.clear();
	  } 

}
