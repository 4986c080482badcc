/*
 * Formats distances and speeds as rounded decimal strings followed by unit text taken from the
 * activity's string resources.
 */
package com.welmera.yeexm.util;

import android.app.Activity;
import android.util.Log;

import com.welmera.yeexm.R;

import java.math.BigDecimal;

public class NumberUtil {
	
	public static String formatNumber(double dNumber,int iDecimalPlaces)
	{
		Log.d("testFormatNumber",""+dNumber);
		BigDecimal bd ;
		try {
			// new BigDecimal(double) keeps the exact binary value, so 2.675 rounds to 2.67 at two
			// places; NaN or infinity throw here and fall back to 0.
			bd = new BigDecimal(dNumber);		
		} catch (Exception e) {
			bd =new BigDecimal(0d);
		}
		bd = bd.setScale(iDecimalPlaces, BigDecimal.ROUND_HALF_UP);
		return bd.toString();
	}
	public static String formatDistance(double distanceMeter,Activity act) {
		String strReturn = "";
		String meterText = act.getResources().getString(R.string.m);
		String kilometerText = act.getResources().getString(R.string.km);
		// Exactly 1000 stays in metres. Metres are rounded to whole ones, e.g. 957.5 gives "958".
		if(distanceMeter>1000){
			// 1250 m gives 1.3 plus the km text, since 1.25 is exact in binary and rounds half up;
			// 1249 m gives 1.2.
			double distance = distanceMeter/1000;
			strReturn = formatNumber(distance, 1)+kilometerText;
		}else{
			strReturn = formatNumber(distanceMeter, 0)+meterText;
		}
		return strReturn;
		
	}
	public static String formatSpeed(double speedKmh,Activity act){
		String kilometerhourText = act.getResources().getString(R.string.speedunitkmh);
		return formatNumber(speedKmh, 2)+kilometerhourText;
	}
}
